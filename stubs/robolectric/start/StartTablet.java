package start;

import org.robolectric.annotation.Config;

/** The start runner (see Start) on a tablet's screen, where the program takes its tablet layout. */
@Config(qualifiers = "w960dp-h600dp-land")
public class StartTablet extends Start {
}
