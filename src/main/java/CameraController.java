/*
 * Places the course camera for one of several modes and turns that into an M3G camera transform
 * plus a two-plane ground cull test. update() picks a camera position and target, using static
 * state shared by all instances: the cell map from setCellMap, the current cell, an eased focus
 * point and two switch quads. render() must then run to rebuild the side planes and the look-at
 * matrix before isInView() or getCameraTransform() are used that frame. Cell map values are in
 * units of 120 world units and store z negated.
 */
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

public final class CameraController
{
    /**
     * About ±30 degrees in radians; updatePlanes turns the ground view direction by these to get
     * the two edges used by isInView.
     */
    private static float minPitch = -0.5235988F;
    private static float maxPitch = 0.5235988F;
    public float camX;
    public float camY;
    public float camZ;
    private float targetX;
    private float targetY;
    private float targetZ;
    /**
     * The point the camera looks at in mode 1, eased toward the followed position over 7 seconds.
     */
    private static float focusX;
    private static float focusY;
    private static float focusZ;
    /**
     * Set by setCell in world units; setCellMap reads it, so setCell must be called first.
     */
    private static float cellX;
    private static float cellY;
    /**
     * Cell rows whose switch quads are in segmentAPoints and segmentBPoints; 0 means no such cell.
     */
    private static int segmentAIndex;
    private static int segmentBIndex;
    /**
     * 0 means the next mode 1 update begins a new easing run.
     */
    private static long startTime = 0L;
    private static boolean resetPending;
    private float planeAx;
    private float planeAy;
    private float planeBx;
    private float planeBy;
    /**
     * Row 0 is the overview used by mode 2 and cells start at row 1. Columns: 0 camera x, 1 min x,
     * 2 min z, 3 max x, 4 max z, 5 camera z, 6 camera height, all times 120.
     */
    private static byte[][] cellMap;
    private static int currentCell;
    private Camera camera;
    private Transform cameraTransform;
    private float[] matrixBuffer = new float[16];
    /**
     * Half-width in world units of each switch quad.
     */
    private int lineLength;
    private float[] segmentAPoints;
    private float[] segmentBPoints;

    public CameraController(int width, int height)
    {
        lineLength = 220;
        segmentAPoints = new float[8];
        segmentBPoints = new float[8];
        camera = new Camera();
        // 60-degree vertical field of view, near and far planes at 10 and 10000.
        camera.setPerspective(60.0F, (float)width / height, 10.0F, 10000.0F);
        cameraTransform = new Transform();
    }

    public final void clearMap()
    {
        cellMap = null;
    }

    /**
     * Starts at cell 1 and finds the cells whose bounds strictly contain the setCell point,
     * building for each a quad of half-width lineLength around the segment from that point to the
     * cell's camera point.
     */
    public final void setCellMap(byte[][] cells)
    {
        cellMap = cells;
        currentCell = 1;
        segmentAIndex = 0;
        segmentBIndex = 0;

        for (int index = 1; index < cells.length; index++)
        {
            byte[] bounds = cellMap[index];
            int minX = 120 * bounds[1];
            int maxX = 120 * bounds[3];
            int minZ = 120 * bounds[2];
            int maxZ = 120 * bounds[4];

            if ((int)cellX > minX && (int)cellX < maxX && (int)cellY > minZ && (int)cellY < maxZ)
            {
                float x = 120.0F * cellMap[index][0];
                float z = 120.0F * cellMap[index][5];
                float dx = x - cellX;
                float dz = z - cellY;

                float ax;
                // With dz 0 the offset is (0, L); with dx 0, ax works out to 0 and the line below
                // gives (L, 0).
                if (dz == 0.0F)
                {
                    ax = lineLength;
                }
                else
                {
                    // (bx, ax) is (dx, dz) turned a quarter turn and scaled to lineLength: ax =
                    // L|dx|/len, bx = -dz*ax/dx. For dx 3, dz 4 this gives ax 132, bx -176, length
                    // 220 and a zero dot product.
                    ax = (float)Math.sqrt(dx * dx * (lineLength * lineLength) / (dx * dx + dz * dz));
                }

                float bx = (dx == 0.0F) ? lineLength : -(dz * ax) / dx;
                int offsetSign = 1;

                // Picks which side of the segment the corner order starts on, depending on the
                // segment's direction.
                if (dx < 0.0F || (dx == 0.0F && dz > 0.0F))
                {
                    offsetSign = -1;
                }

                // Quad spanning the line from the cell point to this cell's camera point
                float[] points = new float[8];
                points[0] = cellX + offsetSign * bx;
                points[1] = cellY + offsetSign * ax;
                points[2] = x + offsetSign * bx;
                points[3] = z + offsetSign * ax;
                points[4] = x - offsetSign * bx;
                points[5] = z - offsetSign * ax;
                points[6] = cellX - offsetSign * bx;
                points[7] = cellY - offsetSign * ax;

                // Only the first match fills segment A; with three or more matches the last one
                // ends up in segment B.
                if (segmentAIndex == 0)
                {
                    segmentAIndex = index;
                    segmentAPoints = points;
                }
                else
                {
                    segmentBIndex = index;
                    segmentBPoints = points;
                }
            }
        }
    }

    public final void requestReset() {
        resetPending = true;
    }

    public final void update(float x, float y, float z, int mode, float heading, int zoom, int allowSwitch) {
        // Snaps the focus straight to the followed point, without easing, when switching is off,
        // after requestReset(), or in mode 2.
        if (allowSwitch == 0 || resetPending || mode == 2) {
            startTime = 0L;
            focusX = x;
            focusY = y;
            focusZ = z;
            resetPending = false;
        }

        // Mode 5 sits 1000 units from the trail point along the trail angle and 700 above it,
        // looking at a point 400 above it.
        if (mode == 5) {
            float dx = (float)(1000.0D * Math.cos(GameRenderer.courseView.trailAngle));
            float dz = -(float)(1000.0D * Math.sin(GameRenderer.courseView.trailAngle));
            setCameraPosition(GameRenderer.courseView.trailX + dx, GameRenderer.courseView.trailY + 700.0F, GameRenderer.courseView.trailZ + dz);
            setTarget(GameRenderer.courseView.trailX, GameRenderer.courseView.trailY + 400.0F, GameRenderer.courseView.trailZ); return;
        }

        if (mode == 4) {
            setCameraPosition(-250.0F, 700.0F, 1100.0F);
            setTarget(-250.0F, 450.0F, 0.0F); return;
        }

        if (mode == 6) {
            setCameraPosition(0.0F, 700.0F, 1000.0F);
            setTarget(0.0F, 450.0F, 0.0F); return;
        }

        // Modes 7 and 8 follow the position the last AnimatedActor published; they differ only in
        // the z offsets of camera and target.
        if (mode == 7) {
            float[] shared = AnimatedActor.getSharedPosition();
            setCameraPosition(shared[0] - 800.0F, shared[1] + 800.0F, shared[2] - 700.0F);
            setTarget(shared[0] + 480.0F, shared[1] + 380.0F, shared[2] - 100.0F); return;
        }

        if (mode == 8) {
            float[] shared = AnimatedActor.getSharedPosition();
            setCameraPosition(shared[0] - 800.0F, shared[1] + 800.0F, shared[2] + 600.0F);
            setTarget(shared[0] + 480.0F, shared[1] + 380.0F, shared[2] - 400.0F); return;
        }

        // This runs before modes 0 to 3, so they too get the fixed view when the map is empty.
        if (cellMap.length == 0) {
            setCameraPosition(100.0F, 100.0F, 100.0F);
            setTarget(0.0F, 0.0F, 0.0F); return;
        }

        float blend;
        if (mode == 1) {
            boolean freshStart = false;
            if (startTime == 0L) {
                freshStart = true;
                startTime = System.currentTimeMillis();
            }

            long elapsed = System.currentTimeMillis() - startTime;
            // Blend grows from 0 to 1 over 7000 ms and each call moves the focus that fraction of
            // the remaining gap; at 3500 ms each call closes half of it, and from 7000 ms on the
            // focus equals the followed point.
            blend = Math.min(1.0F, elapsed / 7000.0F);
            focusX += (x - focusX) * blend;
            focusY += (y - focusY) * blend;
            focusZ += (z - focusZ) * blend;

            // Bounds are compared with -focusZ because the map stores z negated.
            if (focusX < 120 * cellMap[currentCell][1] || focusX > 120 * cellMap[currentCell][3] || -focusZ < 120 * cellMap[currentCell][2] || -focusZ > 120 * cellMap[currentCell][4]) {
                // Takes the first cell that contains the focus, snaps the focus and marks a fresh
                // start; if none contains it, the current cell stays.
                for (int i = 1; i < cellMap.length; i++) {
                    int minX = 120 * cellMap[i][1];
                    int maxX = 120 * cellMap[i][3];
                    int minZ = 120 * cellMap[i][2];
                    int maxZ = 120 * cellMap[i][4];

                    if (focusX >= minX && focusX <= maxX && -focusZ >= minZ && -focusZ <= maxZ) {
                        currentCell = i;
                        freshStart = true;
                        focusX = x;
                        focusY = y;
                        focusZ = z;
                        break;
                    }
                }
            }

            // On a fresh start, if the trail point lies inside the current switch cell's quad, the
            // camera moves to the other cell of the pair.
            if (freshStart && allowSwitch != 0) {
                if (currentCell == segmentBIndex) {
                    if (Decor.isPointInQuad(GameRenderer.courseView.trailX, -GameRenderer.courseView.trailZ, segmentBPoints)) {
                        currentCell = segmentAIndex;
                    }
                } else if (currentCell == segmentAIndex && Decor.isPointInQuad(GameRenderer.courseView.trailX, -GameRenderer.courseView.trailZ, segmentAPoints)) {
                    currentCell = segmentBIndex;
                }
            }

            // The camera sits at the cell's stored camera point, with z negated back into world
            // space.
            setCameraPosition(120.0F * cellMap[currentCell][0], 120.0F * cellMap[currentCell][6], -120.0F * cellMap[currentCell][5]);
            setTarget(focusX, focusY, focusZ);
            return;
        }

        if (mode == 0) {
            // Chase view with heading in radians: the camera is 700 + 13 * zoom back along the
            // heading; zoom 0 gives 700 back and 600 above y, looking at 300 above y.
            setCameraPosition(x - (float)Math.cos(heading) * (700 + zoom * 13),
                    y + 300.0F + 0.25F * zoom + 0.25F * zoom * zoom + 300.0F,
                    z - -(float)Math.sin(heading) * (700 + zoom * 13));
            setTarget(x, y + 300.0F, z);
            return;
        }

        // Mode 3 moves only the focus and leaves camera and target as they were; any mode not
        // handled here changes nothing.
        if (mode == 3) {
            focusX = x;
            focusY = y;
            focusZ = z;
            return;
        }

        if (mode == 2) {
            setCameraPosition(120.0F * cellMap[0][0], 120.0F * cellMap[0][6], -120.0F * cellMap[0][5]);
            // Targets the middle of row 0's bounds at ground height; subtraction binds tighter
            // than >>, so this is min + (max - min) / 2 rounded down.
            setTarget(120.0F * (cellMap[0][1] + (cellMap[0][3] - cellMap[0][1] >> 1)), 0.0F,
                    -120.0F * (cellMap[0][2] + (cellMap[0][4] - cellMap[0][2] >> 1)));
        }
    }

    public final void setCameraPosition(float x, float y, float z)
    {
        camX = x;
        camY = y;
        camZ = z;
    }

    public final void setTarget(float x, float y, float z)
    {
        targetX = x;
        targetY = y;
        targetZ = z;
    }

    /**
     * Grid to world units; for example (2, 3) becomes 240 and 360.
     */
    public static final void setCell(int x, int y)
    {
        cellX = x * 120.0F;
        cellY = y * 120.0F;
    }

    // Tests a circle on the ground plane against the two side planes of the view
    public final boolean isInView(float x, float z, float radius)
    {
        // Uses the planes from the last render() call but the current camX and camZ.
        float dx = x - camX;
        float dz = z - camZ;

        if (dx < 0.001F && dx > -0.001F)
        {
            dx = 0.0F;
        }

        if (dz < 0.001F && dz > -0.001F)
        {
            dz = 0.0F;
        }

        // Both plane vectors have unit length, so this 2D cross product is the signed distance
        // from each edge line, and a circle more than radius outside either edge is culled. With
        // NaN planes both tests are false and everything counts as in view.
        if (dx * planeAy - dz * planeAx > radius)
        {
            return false;
        }

        if (dx * planeBy - dz * planeBx < -radius)
        {
            return false;
        }

        return true;
    }

    private final void updatePlanes()
    {
        // Only the ground direction matters, so height is ignored.
        float dx = targetX - camX;
        float dz = targetZ - camZ;

        if (dx < 0.001F && dx > -0.001F)
        {
            dx = 0.0F;
        }

        if (dz < 0.001F && dz > -0.001F)
        {
            dz = 0.0F;
        }

        // With the camera straight above the target, dx and dz are both zero, inv is infinite and
        // the plane values become NaN.
        float inv = 1.0F / (float)Math.sqrt(dx * dx + dz * dz);
        float nx = dx * inv;
        float nz = dz * inv;
        // Rotates (nx, nz) by minPitch and by maxPitch.
        planeAx = (float)Math.cos(minPitch) * nx - (float)Math.sin(minPitch) * nz;
        planeAy = (float)Math.cos(minPitch) * nz + (float)Math.sin(minPitch) * nx;
        planeBx = (float)Math.cos(maxPitch) * nx - (float)Math.sin(maxPitch) * nz;
        planeBy = (float)Math.cos(maxPitch) * nz + (float)Math.sin(maxPitch) * nx;

        if (planeAx < 0.001F && planeAx > -0.001F)
        {
            planeAx = 0.0F;
        }

        if (planeAy < 0.001F && planeAy > -0.001F)
        {
            planeAy = 0.0F;
        }

        if (planeBx < 0.001F && planeBx > -0.001F)
        {
            planeBx = 0.0F;
        }

        if (planeBy < 0.001F && planeBy > -0.001F)
        {
            planeBy = 0.0F;
        }
    }

    private final void updateViewMatrix(Transform transform)
    {
        // Builds a look-at matrix from the camera toward the target, with world up as reference.
        float dx = targetX - camX;
        float dy = targetY - camY;
        float dz = targetZ - camZ;

        float inv = 1.0F / (float)Math.sqrt(dx * dx + dy * dy + dz * dz);
        float fx = dx * inv;
        float fy = dy * inv;
        float fz = dz * inv;

        // Side vector: forward crossed with the world up axis (0, 1, 0)
        float sideX = fy * 0.0F - fz * 1.0F;
        float sideY = fz * 0.0F - fx * 0.0F;
        float sideZ = fx * 1.0F - fy * 0.0F;
        // With a straight-up or straight-down view the side vector has zero length and the matrix
        // fills with NaN.
        float invSide = 1.0F / (float)Math.sqrt(sideX * sideX + sideY * sideY + sideZ * sideZ);
        float rx = sideX * invSide;
        float ry = sideY * invSide;
        float rz = sideZ * invSide;

        float ux = ry * fz - rz * fy;
        float uy = rz * fx - rx * fz;
        float uz = rx * fy - ry * fx;

        // Row-major layout: columns hold the right, up and backward axes and the camera position.
        // Element 4 would be ry, which is always 0, so its initial zero is left in place.
        this.matrixBuffer[0] = rx;
        this.matrixBuffer[1] = ux;
        this.matrixBuffer[2] = -fx;
        this.matrixBuffer[3] = this.camX;
        this.matrixBuffer[5] = uy;
        this.matrixBuffer[6] = -fy;
        this.matrixBuffer[7] = this.camY;
        this.matrixBuffer[8] = rz;
        this.matrixBuffer[9] = uz;
        this.matrixBuffer[10] = -fz;
        this.matrixBuffer[11] = this.camZ;
        this.matrixBuffer[12] = 0.0F;
        this.matrixBuffer[13] = 0.0F;
        this.matrixBuffer[14] = 0.0F;
        this.matrixBuffer[15] = 1.0F;
        transform.set(this.matrixBuffer);
    }

    public final float getHeading() {
        float dz = this.camZ - this.targetZ;
        float dx = this.camX - this.targetX;
        // Unit direction from target to camera on the ground plane; the scaled fastAtan2 result is
        // snapped to 0 within 0.001.
        float magnitude = 1.0F / (float)Math.sqrt(dx * dx + dz * dz);
        float xScale = dx * magnitude;
        float zScale = dz * magnitude;
        float heading = 6.0F * GameRenderer.fastAtan2(xScale, zScale);

        if (heading > -0.001F && heading < 0.001F) {
            heading = 0.0F;
        }

        return heading;
    }

    public final float getPitch() {
        float dx = this.targetX - this.camX;
        float dy = this.targetY - this.camY;
        float dz = this.targetZ - this.camZ;
        float yScale = dy * (1.0F / (float)Math.sqrt(dx * dx + dy * dy + dz * dz));

        // Looking upward returns the raw y component of the unit view direction; level or downward
        // returns a negated, scaled fastAtan2 value.
        if (yScale > 0.0F) {
            return yScale;
        }

        return -(8.0F * GameRenderer.fastAtan2(-yScale, GameRenderer.pitchBase));
    }

    public final void render(Graphics3D graphics) {
        // Planes come first so isInView culls against this frame's view, then the camera transform
        // that BillboardSprite also reads.
        updatePlanes();
        updateViewMatrix(cameraTransform);
        graphics.setCamera(camera, cameraTransform);
    }

    public final Transform getCameraTransform() {
        return cameraTransform;
    }
}
