/*
 * Builds object pools on top of androidx Pools. FactoryPool takes objects from a delegate pool and
 * falls back to a Creator when the delegate is empty; on release it runs a Resetter before handing
 * the object back. Objects implementing Poolable have their PoolState marked in use on acquire and
 * released on release. The static helpers combine a SynchronizedPool or a caller-given pool with a
 * creator and either a list-clearing resetter or the shared no-op resetter.
 */
package pool.factory;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

public abstract class PoolFactory {
    /**
     * Single shared instance returned by getNoOpResetter for every element type; it ignores its
     * argument.
     */
    public static final Resetter NO_OP_RESETTER =
            new Resetter() {
                @Override
                public void reset(Object object) {
                    // do nothing
                }
            };


    public static Pools.Pool<List> createDefaultListPool() {
        // maxPoolSize caps how many released lists are kept, not how many can be acquired; acquire
        // creates new lists whenever the pool is empty.
        return createListPool(20);
    }


    /**
     * 최대 아이템수가 maxPoolSize인 리스트 변수 풀을 생성한다.
     */
    @SuppressWarnings("unchecked")
    public static Pools.Pool<List> createListPool(int maxPoolSize) {
        return createPoolWithResetter(new Pools.SynchronizedPool(maxPoolSize),
                new Creator<List>() {
                    @Override
                    public List create() {
                        return new ArrayList();
                    }
                },
                new Resetter<List>() {
                    @Override
                    public void reset(List object) {
                        // Lists are cleared on release, so the next acquire gets an empty list.
                        object.clear();
                    }
                }
        );
    }


    /**
     * 최대 아이템 수가 maxPoolSize고 동기화 처리가 된 풀을 반환한다.
     */
    public static <T> Pools.Pool<T> createSynchronizedPool(int maxPoolSize, Creator<T> creator) {
        return createPool(new Pools.SynchronizedPool<T>(maxPoolSize), creator);
    }

    /**
     * no-op 리셋터가 장착된 풀을 생성한다.
     */
    public static <T> Pools.Pool<T> createPool(Pools.Pool<T> pool, Creator<T> creator) {
        return createPoolWithResetter(pool, creator, PoolFactory.<T>getNoOpResetter());
    }

    /**
     * 파라메터 pool 풀에 create와 reset을 담당하는 creator, resetter 객체를 부착해서 factrory 풀 객체를 생성 반환한다.
     */
    public static <T> Pools.Pool<T> createPoolWithResetter(Pools.Pool<T> pool, Creator<T> creator,
                                                           Resetter<T> resetter) {
        return new FactoryPool<T>(pool, creator, resetter);
    }

    public static <T> Resetter<T> getNoOpResetter() {
        // The unchecked cast works for any T because this resetter never touches its argument.
        return (Resetter<T>) NO_OP_RESETTER;
    }


    public interface Creator<T> {
        T create();
    }

    public static final class FactoryPool<T> implements Pools.Pool<T> {
        public final Creator<T> creator;
        public final Pools.Pool<T> delegate;
        public final Resetter<T> resetter;

        public FactoryPool(Pools.Pool<T> pool, Creator<T> factory, Resetter<T> resetter) {
            this.delegate = pool;
            this.creator = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            T result = delegate.acquire();
            // An empty delegate yields a newly created object; when verbose logging is on for tag
            // "FactoryPools", its class is logged.
            if (result == null) {
                result = creator.create();

                boolean loggable = Log.isLoggable("FactoryPools", Log.VERBOSE);
                if (loggable) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            if (result instanceof Poolable) {
                ((Poolable) result).getPoolState().setReleased(false); // 사용 상태로 설정
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        public boolean release(T instance) {
            if (instance instanceof Poolable) {
                ((Poolable) instance).getPoolState().setReleased(true); //풀로 다시 반환됨을 의미하므로 미사용 상태로 설정
            }
            // Reset runs before the delegate accepts the instance, so pooled objects are already
            // reset when acquire hands them out.
            resetter.reset(instance);
            // Returns the delegate's result; a SynchronizedPool returns false when it is already
            // full, and the instance is then not kept even though it was marked released and
            // reset.
            return delegate.release(instance);
        }
    }

    public interface Resetter<T> {
        void reset(T object);
    }

    public interface Poolable{
        /**
         * 풀의 상태 객체를 반환한다.
         */
        PoolState getPoolState();
    }


}
