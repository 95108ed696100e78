/*
 * Supplies a Glide transition that does nothing: transition always returns false, and the nested
 * factory hands out the one shared INSTANCE whatever data source or flag it gets.
 */
package app.listener;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.transition.TransitionFactory;

// Handler that never handles anything.
public class NullHandler implements Transition {

    public static final NullHandler INSTANCE = new NullHandler();
    public static final TransitionFactory DEFAULT_FACTORY = new NullFactory();

    public static TransitionFactory defaultFactory() {
        return DEFAULT_FACTORY;
    }

    @Override
    public boolean transition(Object msg, Transition.ViewAdapter callback) {
        // Under Glide's contract, false means no animation ran, so the target sets the resource
        // itself.
        return false;
    }

    public static class NullFactory implements TransitionFactory {
        @Override
        public Transition build(DataSource dataSource, boolean flag) {
            return INSTANCE;
        }
    }
}
