public final class Factories
{
    public static final SoftkeyCanvas createTimer()
    {
        return new SoftkeyCanvas();
    }

    public static final MidiPlayer createBoard()
    {
        return new MidiPlayer();
    }

    public static final Emitter createEmitter()
    {
        return new Emitter();
    }
}
