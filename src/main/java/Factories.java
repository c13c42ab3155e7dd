/**
 * Creates a new SoftkeyCanvas, MidiPlayer or Emitter on each call, with no arguments or caching.
 */
public final class Factories
{
    public static final SoftkeyCanvas createCanvas()
    {
        return new SoftkeyCanvas();
    }

    public static final MidiPlayer createMidiPlayer()
    {
        return new MidiPlayer();
    }

    public static final Emitter createEmitter()
    {
        return new Emitter();
    }
}
