/*
 * Callback that receives one value of any type and returns nothing.
 */
package callback;

public interface ValueConsumer {
    void accept(Object obj);
}
