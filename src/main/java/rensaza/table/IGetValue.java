package rensaza.table;

/** A get-value accessor. */
public interface IGetValue<T> {
   /**
    * Returns the value for the given item.
    */
   public Object getValue(T item);
}
