/*
 * Control contract for recorders; start, interrupt and isAlive match Thread's own methods.
 */
package c;

public interface Recorder {

    void restart();

    void stopRecording();

    void interrupt();

    boolean isAlive();

    void start();
}
