package app.model;

/**
 * Maps a queue entry's value (an entry id or link) to the link the renderer plays. The Amazon
 * source sets one on its session; the mapper and the browse view model look links up through it.
 */
public interface QueueState {
    Object get(Object value);
}
