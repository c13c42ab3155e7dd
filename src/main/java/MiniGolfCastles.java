import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The MIDlet and the game: the start-up hooks, the title screen and the round,
 * the GameView of screen 1 (golfer choice, loading and intro of each hole,
 * aiming, the shot, the ball, four holes, pause and continue).
 * Course coordinates are fixed point, 1024 a tile; course y runs along world -z.
 */
public final class MiniGolfCastles extends GameMIDlet
{
    // resources
    private static final int TITLE_IMAGE = 13;
    private static final int MUSIC = 80;
    // texts
    private static final int TEXT_TITLE = 0;
    private static final int TEXT_PAUSE = 21;
    private static final int TEXT_HOLE = 22;
    private static final int TEXT_STROKES = 23;
    private static final int TEXT_POWER = 24;
    private static final int TEXT_GOLFER = 25;
    private static final int TEXT_LOADING = 26;
    private static final int TEXT_PRESS_KEY = 27;
    // settings: 2 the language, 3 sound (0 on), 5 a round is in progress
    // (the menus' exit asks first), 6 the menu asks for a new round;
    // menu entry states: 3 the score card entry (2 until a hole is played), 4 Continue (1 hidden)
    private static final int SLOT_LANGUAGE = 2;
    private static final int SLOT_SOUND = 3;
    private static final int SLOT_ROUND = 5;
    private static final int SLOT_NEW_ROUND = 6;
    private static final int ENTRY_SCORES = 3;
    private static final int ENTRY_CONTINUE = 4;

    // phases of the round
    static final int NONE = 0;
    static final int GOLFER = 1;
    static final int LOADING = 2;
    static final int INTRO = 3;
    static final int AIM = 4;
    static final int SWING = 5;
    static final int STRIKE = 6;
    static final int ROLL = 7;
    static final int HOLED = 8;
    static final int ROUND_OVER = 9;

    private static final int TITLE_TIME = 3000;
    // the intro shows the golfer, then the hole from the overview camera
    private static final int INTRO_TIME = 2500;
    private static final int HOLED_TIME = 2000;
    private static final int COMBO_TIME = 1400;
    // ball physics: course units and seconds, one step every 10 ms
    static final int STEP = 10;
    /**
     * A full-power shot starts at about 7.8 tiles a second.
     */
    static final float MAX_SPEED = 8000.0f;
    /**
     * On flat open ground, a full-power shot stops after 8000 / 1600 = 5 s, having travelled 20000
     * units, about 19.5 tiles.
     */
    static final float FRICTION = 1600.0f;
    /**
     * This is stronger than FRICTION, so a ball left on a slope keeps rolling down it.
     */
    static final float SLOPE = 2400.0f;
    static final float BOUNCE = 0.8f;
    /**
     * 200 units is about a fifth of a tile. A ball faster than CUP_SPEED rolls over the cup.
     */
    static final float CUP_RADIUS = 200.0f;
    static final float CUP_SPEED = 3000.0f;
    /**
     * This is half the side of the slider's square, in course units.
     */
    static final int SLIDER_SIZE = 384;
    /**
     * The gate blocks while getAngleFixed() is at least 512, which is from 1000 to 3000 ms of each
     * 4000 ms cycle, half the time.
     */
    static final int GATE_CLOSED = 512;

    // The round: four holes, themes 1 to 4.
    // cells: [type, x1, y1, x2, y2, height in 1/8 tile], later rows lying over earlier ones;
    // type 1 ground, 2 to 5 slopes rising one half tile a tile (2 along +x, 3 along +y,
    // 4 along -y, 5 along -x) from 'height' on their low side, 7 water.
    // actors: [kind, x, y, height in 1/8 tile, heading in 1/128 turn]; kind 28 is the tee:
    // the ball starts there, aimed along its heading.
    // cameras: [camX, minX, minY, maxX, maxY, camY, camHeight], row 0 the overview.
    // decor: walls [x1, y1, x2, y2] along tile edges.
    static final int[] THEMES = {1, 2, 3, 4};
    /**
     * For example, hole 1's row {3, 0, 7, 5, 9, 0} rises half a tile a tile over y 7 to 9,
     * reaching height 8 at y 9. That matches the level ground after it.
     */
    static final byte[][][] CELLS = {
        {{1, 0, 0, 5, 12, 0}, {7, 1, 3, 4, 5, 0}, {3, 0, 7, 5, 9, 0}, {1, 0, 9, 5, 12, 8}},
        {{1, 0, 0, 11, 5, 0}, {2, 3, 0, 5, 5, 0}, {1, 5, 0, 6, 5, 8}, {5, 6, 0, 8, 5, 0}},
        {{1, 0, 0, 5, 12, 0}, {1, 0, 0, 5, 3, 8}, {4, 0, 3, 5, 5, 0}},
        {{1, 0, 0, 6, 12, 0}, {7, 0, 5, 2, 7, 0}, {7, 4, 5, 6, 7, 0}}};
    /**
     * A tee heading of 32 is 256/1024, a quarter turn, so the ball aims along +y toward the cup.
     */
    static final byte[][][] ACTORS = {
        {{28, 2, 1, 0, 32}, {27, 2, 10, 8, 0}, {57, 3, 10, 8, 0}, {48, 0, 11, 8, 0}, {48, 4, 11, 8, 0}},
        {{28, 1, 2, 0, 0}, {27, 10, 2, 0, 0}, {47, 9, 2, 0, 0}, {48, 0, 0, 0, 0}, {48, 0, 4, 0, 0}},
        {{28, 2, 1, 8, 32}, {27, 2, 10, 0, 0}, {49, 2, 7, 0, 0}, {48, 0, 11, 0, 0}},
        {{28, 3, 1, 0, 32}, {27, 3, 10, 0, 0}, {44, 5, 2, 0, 64}, {48, 0, 11, 0, 0}, {48, 5, 11, 0, 0}}};
    static final byte[][][] CAMERAS = {
        {{2, 0, 0, 5, 12, -4, 12}, {2, 0, 0, 5, 7, -3, 5}, {2, 0, 7, 5, 12, 4, 6}},
        {{5, 0, 0, 11, 5, -5, 10}, {2, 0, 0, 6, 5, -3, 5}, {8, 6, 0, 11, 5, -3, 5}},
        {{2, 0, 0, 5, 12, -4, 13}, {2, 0, 0, 5, 6, -3, 6}, {2, 0, 6, 5, 12, 3, 6}},
        {{3, 0, 0, 6, 12, -4, 13}, {3, 0, 0, 6, 6, -3, 6}, {3, 0, 6, 6, 12, 4, 6}}};
    /**
     * Hole 2's walls at x 9 leave a gap from y 2 to 3, where its kind-47 actor (the gate) stands.
     */
    static final byte[][][] DECOR = {
        {{0, 0, 5, 0}, {5, 0, 5, 12}, {0, 12, 5, 12}, {0, 0, 0, 12}},
        {{0, 0, 11, 0}, {11, 0, 11, 5}, {0, 5, 11, 5}, {0, 0, 0, 5}, {9, 0, 9, 2}, {9, 3, 9, 5}},
        {{0, 0, 5, 0}, {5, 0, 5, 12}, {0, 12, 5, 12}, {0, 0, 0, 12}},
        {{0, 0, 6, 0}, {6, 0, 6, 12}, {0, 12, 6, 12}, {0, 0, 0, 12}}};

    private static final int[] SINES = new int[1024];
    // the current hole, for the statics that GameRenderer asks
    static byte[][] cells = new byte[0][];
    static byte[][] walls = new byte[0][];
    static int courseWidth;
    static int courseHeight;
    // play time, which moves the gate and the slider
    static int clock;

    private GameRenderer stage;
    private Image titleImage;
    private boolean titleDone;
    private int titleStart = -1;
    private int language = -1;
    private Command pauseCommand;
    boolean paused;
    int phase;
    int phaseTime;
    int hole;
    int golfer;
    int strokes;
    int[] scores = new int[4];
    int holesPlayed;
    int loadPercent;
    private boolean loadStopped;
    private int depth = 20;
    // the ball, course units and units a second
    float ballX, ballY, velocityX, velocityY, shotX, shotY;
    int angle;
    int turning;
    private int turnTime;
    int power;
    int stepTime;
    private int lastElapsed;
    int cupX, cupY;
    int gateX = -1, gateY;
    int sliderRow = -1, sliderX, sliderY;
    int combo = -1;
    int comboTime;

    static
    {
        for (int i = 0; i < 1024; i++)
        {
            // Values are rounded to nearest; for example, SINES[256] = 1024.
            SINES[i] = (int)Math.floor(Math.sin(i * Math.PI / 512) * 1024 + 0.5);
        }
    }

    private static MiniGolfCastles game()
    {
        return (MiniGolfCastles)getInstance();
    }

    // a is in 1/1024 turns, the answer times 1024
    public static final int sinFixed(int a)
    {
        // The & 1023 also wraps negative angles: -256 reads index 768, giving -1024.
        return SINES[a & 1023];
    }

    public static final int cosFixed(int a)
    {
        // Cosine is read a quarter turn (256) ahead.
        return SINES[(a + 256) & 1023];
    }

    public static final int getCourseWidth()
    {
        return courseWidth;
    }

    public static final int getCourseHeight()
    {
        return courseHeight;
    }

    public static final int getTileType(int fx, int fy)
    {
        byte[] cell = cellAt(fx, fy);
        return cell == null ? 0 : cell[0];
    }

    // the height in 1/1024 tile, shifted left 3
    public static final int getTerrainHeight(int fx, int fy)
    {
        byte[] cell = cellAt(fx, fy);
        return cell == null ? 0 : cellHeight(cell, fx, fy) << 3;
    }

    // the last cell row holding the point, null outside the course
    static final byte[] cellAt(int fx, int fy)
    {
        for (int i = cells.length - 1; i >= 0; i--)
        {
            // The ranges are half open: x2 and y2 lie outside the cell.
            if (fx >= cells[i][1] << 10 && fx < cells[i][3] << 10 && fy >= cells[i][2] << 10 && fy < cells[i][4] << 10)
            {
                return cells[i];
            }
        }
        return null;
    }

    // the height in 1/1024 tile of a point of the cell
    static final int cellHeight(byte[] cell, int fx, int fy)
    {
        // Eighths of a tile become 1/1024 tile by << 7; a height of 8 gives 1024, one tile.
        int height = cell[5] << 7;
        switch (cell[0])
        {
        case 2:
            // Rising by half the distance is half a tile a tile; 2 tiles in adds 1024.
            return height + ((fx - (cell[1] << 10)) >> 1);
        case 3:
            return height + ((fy - (cell[2] << 10)) >> 1);
        case 4:
            return height + (((cell[4] << 10) - fy) >> 1);
        case 5:
            return height + (((cell[3] << 10) - fx) >> 1);
        default:
            return height;
        }
    }

    // the gate's closure, 0 open to 1024 closed, up and down every 4 seconds
    public static final int getAngleFixed()
    {
        int t = clock % 4000;
        // This is a triangle wave; for example, t = 1000 gives 512, the GATE_CLOSED point.
        return (t < 2000 ? t : 4000 - t) * 1024 / 2000;
    }

    // the slider's x offset, one tile each way every 3 seconds
    public static final int getCourseScaleFixed()
    {
        // The offset runs from -1024 to 1024, one tile each way.
        return sinFixed(clock % 3000 * 1024 / 3000);
    }

    public static final boolean isPaused()
    {
        return game().paused;
    }

    public static final boolean isComplete()
    {
        return game().phase == HOLED;
    }

    // shows the load's progress; true stops the load
    public static final boolean updateLoadProgress(int percent)
    {
        MiniGolfCastles game = game();
        game.loadPercent = percent;
        game.requestRepaint();
        // A stopped load leaves the phase at LOADING, so the next update loads the hole again from
        // the start.
        game.loadStopped = game.paused || game.exitRequested;
        return game.loadStopped;
    }

    protected final void onStart()
    {
        // The score card entry stays disabled until nextHole() enables it.
        RecordStorage.setEntryState(ENTRY_SCORES, 2);
    }

    protected final void onPause()
    {
        // Pausing only applies during a round.
        if (this.phase != NONE)
        {
            this.paused = true;
        }
    }

    // the round ends with the game
    protected final void onStop()
    {
        this.phase = NONE;
        this.paused = false;
    }

    protected final void onDestroy()
    {
        if (this.stage != null)
        {
            this.stage.releaseAll();
            this.stage = null;
        }
    }

    protected final void onStartUp()
    {
        this.titleImage = ImageLoader.loadImage(TITLE_IMAGE);
    }

    protected final void onStartUpEnd()
    {
        this.titleImage = null;
    }

    // the title screen: a few seconds, or until a key
    protected final boolean updateTitle(int frameTime, int elapsed)
    {
        if (this.titleStart == -1)
        {
            this.titleStart = elapsed;
            this.audio.play(MUSIC, -1);
        }
        return !this.titleDone && elapsed - this.titleStart < TITLE_TIME;
    }

    protected final void paintTitle(Graphics g)
    {
        int[] look = this.menu.getHeader();
        g.setColor(look[0]);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (this.titleImage != null)
        {
            g.drawImage(this.titleImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        }
        g.setColor(look[5]);
        g.drawString(ImageLoader.loadText(TEXT_TITLE), screenWidth / 2, 20, Graphics.TOP | Graphics.HCENTER);
        g.setColor(look[1]);
        g.drawString(ImageLoader.loadText(TEXT_PRESS_KEY), screenWidth / 2, screenHeight - 20, Graphics.BOTTOM | Graphics.HCENTER);
    }

    // behind the menus: the paused hole, else their background
    protected final void paintOverlay(Graphics g)
    {
        // Only after LOADING has the stage a hole to draw.
        if (this.paused && this.phase > LOADING)
        {
            this.stage.render(g, false);
        }
        else
        {
            g.setColor(this.menu.getHeader()[0]);
            g.fillRect(0, 0, screenWidth, screenHeight);
        }
        RecordStorage.dirty = false;
    }

    // the menus' language and sound settings take effect
    protected final void onUpdate()
    {
        // language starts at -1, so the first update always loads the stored language's texts.
        if (this.language != RecordStorage.getSetting(SLOT_LANGUAGE))
        {
            this.language = RecordStorage.getSetting(SLOT_LANGUAGE);
            ImageLoader.selectLanguage(this.language);
        }
        // Setting 3 is 0 for sound on.
        boolean soundOn = RecordStorage.getSetting(SLOT_SOUND) == 0;
        if (soundOn != this.audio.isEnabled())
        {
            this.audio.setEnabled(soundOn);
            // The music is restarted whenever sound is switched.
            this.audio.play(MUSIC, -1);
        }
    }

    // one row a hole played: hole number, strokes
    public final int[][] getLevelData()
    {
        // Only the holes played are listed, so a round just begun gives an empty card.
        int[][] rows = new int[this.holesPlayed][];
        for (int i = 0; i < this.holesPlayed; i++)
        {
            rows[i] = new int[] {i + 1, this.scores[i]};
        }
        return rows;
    }

    // a score card cell; row -1 answers the column titles, null past the last
    public final String getText(int row, int column, int value)
    {
        if (row == -1)
        {
            // There are two columns; column 2 answers null, which ends Emitter's column count.
            return column == 0 ? ImageLoader.loadText(TEXT_HOLE) : column == 1 ? ImageLoader.loadText(TEXT_STROKES) : null;
        }
        return String.valueOf(value);
    }

    // the play page becomes current: a new round, or the paused one goes on
    public final void leave()
    {
        this.paused = false;
        // The new-round request is cleared whichever way this goes.
        if (this.phase == NONE || RecordStorage.getSetting(SLOT_NEW_ROUND) == 1)
        {
            this.startRound();
        }
        RecordStorage.setSetting(SLOT_NEW_ROUND, 0);
        // elapsed counts from leave(), so zero here makes the first delta the time since leave().
        this.lastElapsed = 0;
        this.pauseCommand = new Command(ImageLoader.loadText(TEXT_PAUSE), Command.STOP, 1);
        this.canvas.setSoftKey(this.pauseCommand, null);
    }

    // leaves for the menus: the pause menu, or the score card when the round is over
    public final void enter()
    {
        if (this.paused)
        {
            this.canvas.removeSoftKey(this.pauseCommand);
            // Continue is shown in the pause menu, and the paused hole is drawn behind it by
            // paintOverlay.
            RecordStorage.setEntryState(ENTRY_CONTINUE, 0);
            RecordStorage.dirty = true;
            this.menu.handleSoftKey(2);
        }
        else if (this.phase == ROUND_OVER)
        {
            this.canvas.removeSoftKey(this.pauseCommand);
            // The stage is released when the round ends; a new one is built in startRound.
            this.stage.releaseAll();
            this.stage = null;
            this.phase = NONE;
            RecordStorage.setSetting(SLOT_ROUND, 0);
            RecordStorage.setEntryState(ENTRY_CONTINUE, 1);
            this.menu.handleSoftKey(1);
        }
    }

    private final void startRound()
    {
        if (this.stage != null)
        {
            this.stage.releaseAll();
        }
        this.stage = new GameRenderer(screenWidth, screenHeight);
        // Setting 5 makes the menus' exit ask first.
        RecordStorage.setSetting(SLOT_ROUND, 1);
        RecordStorage.setEntryState(ENTRY_CONTINUE, 1);
        this.hole = 0;
        this.holesPlayed = 0;
        clock = 0;
        this.phase = GOLFER;
        // The golfer choice starts at the golfer chosen last.
        RecordStorage.index = this.golfer;
        this.stage.startVictoryIntro();
    }

    // frameTime is an average of whole milliseconds, which rounds fast frames to 0:
    // the round's time goes by elapsed, which counts from leave()
    public final void update(int frameTime, int elapsed)
    {
        // The swing frames: [0] to [1] is the backswing, [1] to [2] the strike, and [2] to [3] the
        // follow-through.
        int[] swing = CourseView.sectionBounds[this.golfer];
        int delta = elapsed - this.lastElapsed;
        this.lastElapsed = elapsed;
        this.phaseTime += delta;
        switch (this.phase)
        {
        case LOADING:
            this.loadHole();
            return;
        case INTRO:
            // The intro lasts 2 * INTRO_TIME: the golfer first, then the overview. A key jumps to
            // its end.
            if (this.phaseTime >= 2 * INTRO_TIME)
            {
                this.setPhase(AIM);
            }
            break;
        case AIM:
            // a quarter turn a second
            this.turnTime += this.turning * delta;
            // Each 4 ms of turning moves the angle one 1/1024 turn. The remainder of 4 is kept, so
            // short frames still add up: 1000 ms gives 250.
            this.angle = (this.angle + this.turnTime / 4) & 1023;
            this.turnTime %= 4;
            this.stage.setTimeFrame(swing[0]);
            break;
        case SWING:
            // the power builds in 1.2 seconds, and the backswing with it
            this.power = Math.min(100, this.phaseTime / 12);
            // The backswing follows power, so power 50 shows the frame halfway from swing[0] to
            // swing[1].
            this.stage.setTimeFrame(swing[0] + (swing[1] - swing[0]) * this.power / 100);
            break;
        case STRIKE:
            // Frames advance one a millisecond from swing[1], and the ball leaves at swing[2].
            this.stage.setTimeFrame(swing[1] + this.phaseTime);
            if (swing[1] + this.phaseTime >= swing[2])
            {
                this.shoot();
            }
            break;
        case ROLL:
            // the follow-through, while the ball rolls
            this.stage.setTimeFrame(Math.min(swing[3], swing[2] + this.phaseTime));
            this.comboTime -= delta;
            this.roll(delta);
            break;
        case HOLED:
            if (this.phaseTime >= HOLED_TIME)
            {
                this.nextHole();
            }
            break;
        default:
            return;
        }
        // LOADING and the other phases return before this, so the gate and slider stand still
        // then.
        clock += delta;
        // The first half of the intro shows only the golfer, so the ball and camera are left
        // alone.
        if (this.phase != INTRO || this.phaseTime >= INTRO_TIME)
        {
            GameRenderer.setViewMode(this.viewMode());
            // Course y is negated for world z. The >> 3 undoes the shift in getTerrainHeight.
            this.stage.updateBall((int)this.ballX, getTerrainHeight((int)this.ballX, (int)this.ballY) >> 3, -(int)this.ballY,
                    this.phase >= ROLL ? 1 : 0, this.phase == SWING || this.phase == STRIKE, this.combo, this.angle);
            // A slider hit is passed on once, then cleared.
            this.combo = -1;
        }
    }

    // the camera: behind the ball while aiming, beside it for the swing, the zone
    // cameras while it rolls (the slider's two views after its hit), still once holed
    private final int viewMode()
    {
        switch (this.phase)
        {
        case INTRO:
            return 2;
        case SWING:
        case STRIKE:
            return 5;
        case ROLL:
            // After a slider hit, comboTime 1400 gives view 7 for 700 ms, view 8 for 700 ms, then
            // view 1.
            return this.comboTime > COMBO_TIME / 2 ? 7 : this.comboTime > 0 ? 8 : 1;
        case HOLED:
            return 3;
        default:
            return 0;
        }
    }

    private final void setPhase(int phase)
    {
        this.phase = phase;
        this.phaseTime = 0;
    }

    private final void loadHole()
    {
        // These statics must be set before loadLevel, because GameRenderer reads them.
        cells = CELLS[this.hole];
        walls = DECOR[this.hole];
        courseWidth = 0;
        courseHeight = 0;
        for (int i = 0; i < cells.length; i++)
        {
            // The course size is the furthest cell edge in tiles.
            courseWidth = Math.max(courseWidth, cells[i][3]);
            courseHeight = Math.max(courseHeight, cells[i][4]);
        }
        // This is reset before the load, because updateLoadProgress sets it while loadLevel runs.
        this.loadStopped = false;
        this.stage.loadLevel(ACTORS[this.hole], walls, cells, CAMERAS[this.hole], THEMES[this.hole], this.golfer);
        if (this.loadStopped)
        {
            return;
        }
        // -1 means the hole has no gate or slider.
        this.gateX = -1;
        this.sliderRow = -1;
        byte[][] actors = ACTORS[this.hole];
        for (int i = 0; i < actors.length; i++)
        {
            int x = actors[i][1];
            int y = actors[i][2];
            switch (actors[i][0])
            {
            case 28:
                // The ball starts at the centre of the tee tile; 512 is half a tile.
                this.ballX = (x << 10) + 512;
                this.ballY = (y << 10) + 512;
                // A heading in 1/128 turn becomes 1/1024 turn by << 3.
                this.angle = actors[i][4] << 3;
                break;
            case 27:
                this.cupX = (x << 10) + 512;
                this.cupY = (y << 10) + 512;
                break;
            case 47:
                this.gateX = x;
                this.gateY = y;
                break;
            case 49:
                // The actor row is kept because it is what combo reports to the renderer.
                this.sliderRow = i;
                this.sliderX = x;
                this.sliderY = y;
                break;
            }
        }
        this.strokes = 0;
        this.stage.startLevelIntro(this.golfer);
        this.audio.play(MUSIC, -1);
        this.setPhase(INTRO);
    }

    private final void shoot()
    {
        // power runs from 0 to 100; for example, 50 gives 4000 units a second.
        float speed = MAX_SPEED * this.power / 100;
        // Angle 0 shoots along +x and 256 along +y.
        this.velocityX = speed * cosFixed(this.angle) / 1024;
        this.velocityY = speed * sinFixed(this.angle) / 1024;
        // The shot's origin is kept because water puts the ball back there.
        this.shotX = this.ballX;
        this.shotY = this.ballY;
        this.strokes++;
        this.stepTime = 0;
        this.setPhase(ROLL);
    }

    private final void nextHole()
    {
        this.scores[this.hole] = this.strokes;
        this.holesPlayed = this.hole + 1;
        RecordStorage.setEntryState(ENTRY_SCORES, 0);
        this.hole++;
        // After the fourth hole the round ends instead of loading.
        this.setPhase(this.hole == 4 ? ROUND_OVER : LOADING);
    }

    // runs the ball's steps for ms milliseconds
    final void roll(int ms)
    {
        this.stepTime += ms;
        // Steps are always 10 ms and the rest carries over. The loop stops as soon as a step
        // leaves ROLL.
        while (this.stepTime >= STEP && this.phase == ROLL)
        {
            this.stepTime -= STEP;
            this.step();
        }
    }

    // one step of the rolling ball
    final void step()
    {
        float dt = STEP / 1000.0f;
        int type = getTileType((int)this.ballX, (int)this.ballY);
        switch (type)
        {
        case 2:
            // A type 2 slope rises along +x, so it pushes the ball toward -x; types 3 to 5
            // likewise.
            this.velocityX -= SLOPE * dt;
            break;
        case 3:
            this.velocityY -= SLOPE * dt;
            break;
        case 4:
            this.velocityY += SLOPE * dt;
            break;
        case 5:
            this.velocityX += SLOPE * dt;
            break;
        }
        float speed = (float)Math.sqrt(this.velocityX * this.velocityX + this.velocityY * this.velocityY);
        // Friction is clamped at zero, so it can stop the ball but never reverse it.
        float slowed = Math.max(0.0f, speed - FRICTION * dt);
        // A still ball is skipped, which avoids dividing by zero.
        if (speed > 0.0f)
        {
            this.velocityX = this.velocityX * slowed / speed;
            this.velocityY = this.velocityY * slowed / speed;
        }
        float x = this.ballX + this.velocityX * dt;
        float y = this.ballY + this.velocityY * dt;
        for (int i = 0; i < walls.length; i++)
        {
            byte[] wall = walls[i];
            // A wall with x1 == x2 runs along y. Crossing its line within its span, ends included,
            // reverses and damps x and keeps the old x.
            if (wall[0] == wall[2] && crosses(this.ballX, x, wall[0]) && within(y, wall[1], wall[3]))
            {
                this.velocityX = -this.velocityX * BOUNCE;
                x = this.ballX;
            }
            else if (wall[1] == wall[3] && crosses(this.ballY, y, wall[1]) && within(x, wall[0], wall[2]))
            {
                this.velocityY = -this.velocityY * BOUNCE;
                y = this.ballY;
            }
        }
        // The course edges bounce like walls.
        if (x < 0.0f || x >= courseWidth << 10)
        {
            this.velocityX = -this.velocityX * BOUNCE;
            x = this.ballX;
        }
        if (y < 0.0f || y >= courseHeight << 10)
        {
            this.velocityY = -this.velocityY * BOUNCE;
            y = this.ballY;
        }
        // the gate stops the ball while closed
        if (this.gateX != -1 && getAngleFixed() >= GATE_CLOSED && onTile(x, y, this.gateX, this.gateY) && !onTile(this.ballX, this.ballY, this.gateX, this.gateY))
        {
            // The gate only blocks entering its tile; a ball already on it rolls out freely.
            this.velocityX = 0.0f;
            this.velocityY = 0.0f;
            x = this.ballX;
            y = this.ballY;
        }
        // the slider bounces it back, with its burst
        if (this.sliderRow != -1)
        {
            // The slider's centre moves a tile each way with getCourseScaleFixed().
            float sliderX = (this.sliderX << 10) + 512 + getCourseScaleFixed();
            float sliderY = (this.sliderY << 10) + 512;
            // Only entering the square bounces the ball back, undamped; a ball already inside
            // passes out.
            if (Math.abs(x - sliderX) < SLIDER_SIZE && Math.abs(y - sliderY) < SLIDER_SIZE
                    && !(Math.abs(this.ballX - sliderX) < SLIDER_SIZE && Math.abs(this.ballY - sliderY) < SLIDER_SIZE))
            {
                this.velocityX = -this.velocityX;
                this.velocityY = -this.velocityY;
                x = this.ballX;
                y = this.ballY;
                this.combo = this.sliderRow;
                this.comboTime = COMBO_TIME;
            }
        }
        this.ballX = x;
        this.ballY = y;
        speed = (float)Math.sqrt(this.velocityX * this.velocityX + this.velocityY * this.velocityY);
        type = getTileType((int)x, (int)y);
        float dx = x - this.cupX;
        float dy = y - this.cupY;
        if (type == 7)
        {
            // in the water: back to where the shot began, one stroke more
            this.ballX = this.shotX;
            // Water is checked at the new position. The ball returns to the shot's start with one
            // stroke added.
            this.ballY = this.shotY;
            this.velocityX = 0.0f;
            this.velocityY = 0.0f;
            this.strokes++;
            GameRenderer.resetEntities();
            this.setPhase(AIM);
        }
        else if (dx * dx + dy * dy < CUP_RADIUS * CUP_RADIUS && speed < CUP_SPEED)
        {
            // To drop, the ball must be within CUP_RADIUS and slower than CUP_SPEED.
            this.ballX = this.cupX;
            this.ballY = this.cupY;
            this.setPhase(HOLED);
        }
        else if (speed == 0.0f && (type < 2 || type > 5))
        {
            // The shot only ends off slopes: there speed 0 is momentary, as the slope adds speed
            // on the next step.
            this.setPhase(AIM);
        }
    }

    // the move from 'from' to 'to' crosses the tile line 'line'
    private static boolean crosses(float from, float to, int line)
    {
        // This is true when the two ends lie on different sides of the line at line * 1024.
        return (from < line << 10) != (to < line << 10);
    }

    private static boolean within(float value, int end1, int end2)
    {
        return value >= Math.min(end1, end2) << 10 && value <= Math.max(end1, end2) << 10;
    }

    private static boolean onTile(float x, float y, int tileX, int tileY)
    {
        return (int)x >> 10 == tileX && (int)y >> 10 == tileY;
    }

    public final void paint(Graphics g, boolean repainting)
    {
        int[] look = this.menu.getHeader();
        if (repainting || this.phase == LOADING || this.phase == GOLFER || this.phase == INTRO && this.phaseTime < INTRO_TIME)
        {
            g.setColor(look[0]);
            g.fillRect(0, 0, screenWidth, screenHeight);
        }
        g.setColor(look[1]);
        if (repainting || this.phase == LOADING)
        {
            // the loading bar
            int width = screenWidth - 40;
            g.drawString(ImageLoader.loadText(TEXT_LOADING), screenWidth / 2, screenHeight / 2 - 4, Graphics.BOTTOM | Graphics.HCENTER);
            g.drawRect(20, screenHeight / 2, width, 8);
            g.setColor(look[2]);
            // For example, a screen width of 176 gives a 136 pixel bar, and 50% fills 67 pixels.
            g.fillRect(21, screenHeight / 2 + 1, (width - 1) * this.loadPercent / 100, 7);
        }
        else if (this.phase == GOLFER)
        {
            this.stage.renderPreview(g);
            g.drawString(ImageLoader.loadText(TEXT_GOLFER), screenWidth / 2, 4, Graphics.TOP | Graphics.HCENTER);
            g.drawString("< " + (RecordStorage.index + 1) + " >", screenWidth / 2, screenHeight - 24, Graphics.BOTTOM | Graphics.HCENTER);
        }
        else if (this.phase == INTRO && this.phaseTime < INTRO_TIME)
        {
            this.stage.renderIntro(g, this.golfer);
        }
        else
        {
            this.stage.render(g, this.phase == INTRO);
            this.paintScore(g, look);
        }
    }

    // the hole, the strokes and, while it builds, the power
    private final void paintScore(Graphics g, int[] look)
    {
        g.setColor(look[1]);
        g.drawString(ImageLoader.loadText(TEXT_HOLE) + " " + (this.hole + 1) + "/4", 2, 2, Graphics.TOP | Graphics.LEFT);
        g.drawString(ImageLoader.loadText(TEXT_STROKES) + " " + this.strokes, screenWidth - 2, 2, Graphics.TOP | Graphics.RIGHT);
        if (this.phase == SWING)
        {
            g.drawString(ImageLoader.loadText(TEXT_POWER), 2, screenHeight - 30, Graphics.BOTTOM | Graphics.LEFT);
            g.drawRect(2, screenHeight - 28, 100, 6);
            g.setColor(look[2]);
            // The bar is 100 pixels wide, so power fills one pixel per point.
            g.fillRect(3, screenHeight - 27, this.power, 5);
        }
    }

    public final void handleKey(int keyCode, int gameAction)
    {
        // In state 3 any key only sets titleDone, which ends updateTitle's wait.
        if (this.state == 3)
        {
            this.titleDone = true;
            return;
        }
        boolean left = keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT;
        boolean right = keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT;
        boolean fire = keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE;
        switch (this.phase)
        {
        case GOLFER:
            if (left || right)
            {
                // Adding 3 and then & 3 steps back with wrap: golfer 0 left gives 3.
                RecordStorage.index = (RecordStorage.index + (left ? 3 : 1)) & 3;
            }
            else if (fire)
            {
                this.golfer = RecordStorage.index;
                this.setPhase(LOADING);
            }
            break;
        case INTRO:
            // Any key skips the intro; the next update moves to AIM.
            this.phaseTime = 2 * INTRO_TIME;
            break;
        case AIM:
            if (left || right)
            {
                // Left turns toward larger angles.
                this.turning = left ? 1 : -1;
            }
            else if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN)
            {
                // up zooms in, down out
                this.depth = Math.max(0, Math.min(40, this.depth + (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP ? -4 : 4)));
                // depth is held between 0 and 40 in steps of 4.
                GameRenderer.setRenderDepth(this.depth);
            }
            else if (fire)
            {
                // Power restarts at 0; SWING then builds it from phaseTime.
                this.power = 0;
                this.setPhase(SWING);
            }
            break;
        }
    }

    public final void releaseKey(int keyCode, int gameAction)
    {
        if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT)
        {
            // Releasing either key stops the turn, even if the other is still held.
            this.turning = 0;
        }
        else if ((keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) && this.phase == SWING)
        {
            // Releasing fire ends the swing with the power built so far.
            this.setPhase(STRIKE);
        }
    }

    public final void command(Command command)
    {
        if (command == this.pauseCommand)
        {
            // This only sets the flag, which enter() acts on.
            this.paused = true;
        }
    }
}
