/*
 * Declares a single no-argument method, execute, that returns nothing.
 */
package unnamed;

public interface TaskRunner {
    void execute();
}
