package app.listener;

// Handler that never handles anything.
public class NullHandler implements Handler {

    public static final NullHandler INSTANCE = new NullHandler();
    public static final Factory DEFAULT_FACTORY = new NullFactory();

    public static Factory defaultFactory() {
        return DEFAULT_FACTORY;
    }

    @Override
    public boolean handle(Object msg, Callback callback) {
        // Always false, so every message passed here counts as unhandled.
        return false;
    }

    public static class NullFactory implements Factory {
        @Override
        public Handler create(h.a_2 dataSource, boolean flag) {
            // Both arguments are ignored; every call returns the one shared INSTANCE.
            return INSTANCE;
        }
    }
}
