package ocr.capture.engine.core.support;

/**
 * Shared switches of the decode loop.
 */
public final class DecodeFlags {
    /**
     * While set, frames already on their way to the engine are dropped instead of reported.
     */
    public static volatile boolean suspended = false;
}
