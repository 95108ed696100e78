package jobs;

import static jobs.DeviceJobsTest.await;
import static jobs.DeviceJobsTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.drataro.upnpcontroller.MainApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.device.PlaybackState;
import app.device.SourceType;
import app.model.RepeatMode;
import app.player.PlayerViewModel;
import app.renderer.RendererController;
import streamplayer.controller.UPnP_Manager;

/**
 * The rules under playback and the now-playing bar: how the renderer's events are read into what
 * the screens show, and the bounds of volume and seek.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class RendererRulesTest {
    private final UPnP_Manager device = UPnP_Manager.getInstance();

    @Before
    public void start() {
        DeviceJobsTest.start();
        await("the renderer is selected", () -> DeviceJobsTest.RENDERER.equals(DeviceJobsTest.currentRenderer()));
    }

    @After
    public void close() {
        new DeviceJobsTest().close();
    }

    /** Lets the events reach the live data. */
    private static void settle() {
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void transportEventsAreDecoded() {
        device.CurrentPlaybackState(3);
        settle();
        // State code 3 decodes to LUMIN_BUFFERING.
        assertEquals(PlaybackState.LUMIN_BUFFERING, settings().rendererCurrentState.getValue());

        device.CurrentRepeatState(1);
        settle();
        assertEquals(RepeatMode.REPEAT1, settings().rendererRepeatState.getValue());
        // A repeat code with no mode of its own, such as 7, falls back to NONE.
        device.CurrentRepeatState(7);
        settle();
        assertEquals(RepeatMode.NONE, settings().rendererRepeatState.getValue());

        device.CurrentSelectedSource("Radio");
        // The source is read without settle(), so it is set during the call itself; a name such as
        // "Analog XLR" counts as an input, and an empty name as unknown.
        assertEquals(SourceType.SOURCE_TYPE_RADIO, settings().getCurrentSource());
        device.CurrentSelectedSource("Analog XLR");
        assertEquals(SourceType.SOURCE_TYPE_INPUT, settings().getCurrentSource());
        device.CurrentSelectedSource("");
        assertEquals(SourceType.SOURCE_TYPE_UNKNOWN, settings().getCurrentSource());
    }

    @Test
    public void audioFormatEventsAreDecoded() {
        device.CurrentSelectedSource("Playlist");
        device.CurrentBitRate("1411");
        settle();
        assertEquals(Integer.valueOf(1411), settings().rendererCurrentBitRate.getValue());
        // A bit rate that does not parse as a number clears the value to null.
        device.CurrentBitRate("fast");
        settle();
        assertNull(settings().rendererCurrentBitRate.getValue());
        // The same valid rate under the Toslink source also gives null; under Playlist it gave
        // 1411.
        device.CurrentSelectedSource("Toslink");
        device.CurrentBitRate("1411");
        settle();
        assertNull(settings().rendererCurrentBitRate.getValue());

        device.CurrentMQAAuthenticity("MQAStudio");
        settle();
        assertEquals("MQA Studio", settings().rendererCurrentCodecStr.getValue());
        // "false" clears the codec text to null.
        device.CurrentMQAAuthenticity("false");
        settle();
        assertNull(settings().rendererCurrentCodecStr.getValue());

        device.CurrentSampleRate("44.1k");
        settle();
        assertEquals("44.1k", settings().rendererCurrentSamplingRateStr.getValue());
        // The rate text is kept as sent, while the numeric rate stays 0.
        assertEquals(0, settings().rendererCurrentSamplingRate);
    }

    @Test
    public void volumeStaysWithinTheRenderersRange() {
        PlayerViewModel player = new PlayerViewModel();
        player.setVolume(100, 100);
        settle();
        player.volumeUp();
        await("the renderer at 100", () -> settings().rendererVolume.getValue() == 100);
        assertEquals(Integer.valueOf(100), player.volumeLive.getValue());

        // Runs main-thread tasks due in the next four seconds, so work left over from the
        // volume-up step is done before the volume-down check starts.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        player.setVolume(0, 100);
        settle();
        player.volumeDown();
        await("the renderer at 0", () -> settings().rendererVolume.getValue() == 0);
        assertEquals(Integer.valueOf(0), player.volumeLive.getValue());

        // a slider of another range, or beyond it, sends nothing
        player.volumeChanged(150, 100);
        // A value above its slider's maximum, or a slider range other than 100, sends no volume.
        player.volumeChanged(30, 60);
        // Clearing the value makes the wait below end only on a fresh report, and that report is
        // still 0.
        settings().rendererVolume.setValue(null);
        RendererController.getInstance().refreshVolume();
        await("the volume reported", () -> settings().rendererVolume.getValue() != null);
        assertEquals(Integer.valueOf(0), settings().rendererVolume.getValue());
    }
}
