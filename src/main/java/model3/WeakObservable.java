package model3;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

/**
 * Observable whose observers may also be held weakly, so a closed window that forgot to
 * deregister does not keep a model object's listeners alive. notifyObservers always notifies
 * (the model objects mark themselves changed before each notification).
 */
@SuppressWarnings("deprecation")
public class WeakObservable extends Observable {

    /** Forwards to an observer held by a weak reference and drops itself once it is gone. */
    private static final class WeakObserver implements Observer {

        /**
         * Only a weak reference is held, so the observer can be collected while still registered.
         */
        private final WeakReference<Observer> ref;

        WeakObserver(Observer o) {
            ref = new WeakReference<>(o);
        }

        @Override
        public void update(Observable o, Object arg) {
            Observer target = ref.get();
            if (target == null) {
                // Removing itself during a notification is allowed, because Observable notifies
                // from a copy of its observer list.
                o.deleteObserver(this);
            } else {
                target.update(o, arg);
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof WeakObserver w) {
                // Equality is by referent, so a fresh wrapper of the same observer matches the
                // registered one; a plain observer matches too.
                return w.ref.get() == ref.get();
            }
            return obj == ref.get();
        }

        @Override
        public int hashCode() {
            Observer target = ref.get();
            return target == null ? 0 : System.identityHashCode(target);
        }
    }

    public void addWeakObserver(Observer o) {
        addObserver(new WeakObserver(o));
    }

    @Override
    public synchronized void deleteObserver(Observer o) {
        super.deleteObserver(o);
        // The second call removes a weak registration, which it finds through WeakObserver.equals.
        super.deleteObserver(new WeakObserver(o));
    }

    @Override
    public void notifyObservers() {
        notifyObservers(null);
    }

    @Override
    public void notifyObservers(Object arg) {
        setChanged();
        super.notifyObservers(arg);
    }
}
