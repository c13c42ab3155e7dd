import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * Renders water shorelines.
 * 
 * <br><br>
 * Builds one strip per row of water, plus an outline around the water.
 */
public final class ShoreRenderer
{	
	private int lightColor;
	private int darkColor;
	
	private boolean ready;
	
	private StripMesh segments[];
	private float angle;
	private float offset;
	private long lastTime;
	private Appearance appearance;
	private Appearance backAppearance;
	private Transform transform;
	private int edges[];
	private int edgeCount;
	private VertexBuffer vertexBuffer;
	private IndexBuffer indexBuffer;
	
	public ShoreRenderer()
	{
		this.lightColor = 0x779988;
		this.darkColor = 0x0088;
		this.ready = false;
	}
	
	/**
	 * Sets colors to use.
	 * 
	 * @param l		Light color.
	 * @param d		Dark color.
	 */
	public final void setColors(int l, int d)
	{
		this.lightColor = l;
		this.darkColor = d;
	}
	
	/**
	 * Scans for water.
	 * 
	 * @param x			The X coordinate to check.
	 * @param y			The Y coordinate to check.
	 * @param cells		The cells to scan.
	 * @return			Whether there be a water here.
	 */
	private final boolean isWater(int x, int y, byte cells[][])
	{
		for(int c = 0, length = cells.length; c < length; c++)
		{
			// Cell type 7 is water
			if(cells[c][0] == 7)
			{
				int x1 = cells[c][1];
				int y1 = cells[c][2];
				int x2 = cells[c][3];
				int y2 = cells[c][4];
				
				if(x1 > x2)
				{
					int temp = x1;
					
					x1 = x2;
					x2 = temp;
				}
				
				if(y1 > y2)
				{
					int temp = y1;
					
					y1 = y2;
					y2 = temp;
				}
				
				if(x >= x1 && x < x2 && y >= y1 && y < y2)
					return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Builds the water's mesh based on the cells passed in. Change to the appropriate color set first!
	 * 
	 * @param cells		The cells to build for.
	 */
	public final void rebuild(byte cells[][])
	{
		this.ready = false;
		this.createAppearances();
		
		// Vars
		int height = GameRenderer.getCourseHeight();
		int width = GameRenderer.getCourseWidth();
		int runs = 0;
		
		// Count runs to allocate buffers
		for(int y = 0; y < height; y++)
		{
			for(int x = 0; x < width; x++)
			{
				if(this.isWater(x, y, cells))
				{
					runs++;
					break;
				}
			}
		}
		
		// Any runs?
		if(runs == 0)
			return;
		
		// Edges we draw an outline with (max 128)
		this.edges = new int[4*128];
		this.edgeCount = 0;
		
		// Segments
		int current = 0;
		
		this.segments = new StripMesh[runs];
		
		// Scan for runs
		for(int y = 0; y < height; y++)
		{
			// Is there water here?
			boolean here = false;
			
			for(int x = 0; x < width; x++)
			{
				if(this.isWater(x, y, cells))
				{
					here = true;
					break;
				}
			}
			
			// Water here!
			if(here)
			{
				// Find run
				int runStart = -1;
				int runWidth = 0;
				int runEnd;
				
				for(int x = 0; x < width; x++)
				{
					if(runStart == -1 && this.isWater(x, y, cells))
						runStart = x;
					
					if(this.isWater(x, y, cells))
						runWidth++;
					
					if(runStart != -1 && !this.isWater(x, y, cells))
						break;
				}
				
				// End of run
				runEnd = runStart + runWidth - 1;
				
				// Build it
				this.segments[current] = new StripMesh();
				
				// Check for corners
				int startBevel = 0;
				int endBevel = 0;
				
				if(runWidth > 2)
				{
					if((runStart >= 1 && this.isWater(runStart - 1, y, cells)) || (y >= 1 && this.isWater(runStart, y - 1, cells)))
					{
						if(!(runStart >= 1 && this.isWater(runStart - 1, y, cells)) && !(y < height - 1 && this.isWater(runStart, y + 1, cells)))
							startBevel = 2;
					}
					else
					{
						startBevel = 1;
					}
					
					if((runEnd < width - 1 && this.isWater(runEnd + 1, y, cells)) || (y >= 1 && this.isWater(runEnd, y - 1, cells)))
					{
						if(!(runEnd < width - 1 && this.isWater(runEnd + 1, y, cells)) && !(y < height - 1 && this.isWater(runEnd, y + 1, cells)))
							endBevel = 2;
					}
					else
					{
						endBevel = 1;
					}
				}
				
				// Build it, any corners as well
				this.segments[current++].build(runStart, y, runWidth, startBevel, endBevel, this.appearance);
				
				// Start and end edges
				switch(startBevel)
				{
				case 1:
					this.addEdge(runStart, y + 1, runStart + 1, y);
					runStart++;
					break;
					
				case 2:
					this.addEdge(runStart, y, runStart + 1, y + 1);
					runStart++;
					break;
					
				default:
					this.addEdge(runStart, y, runStart, y + 1);
					break;
				}
				
				switch(endBevel)
				{
				case 1:
					this.addEdge(runEnd, y, runEnd + 1, y + 1);
					runEnd--;
					break;
					
				case 2:
					this.addEdge(runEnd, y + 1, runEnd + 1, y);
					runEnd--;
					break;
					
				default:
					this.addEdge(runEnd + 1, y, runEnd + 1, y + 1);
					break;
				}
				
				// Scan horizontally
				for(int x = runStart; x <= runEnd; x++)
				{
					if(!(y >= 1 && this.isWater(x, y - 1, cells)))
						this.addEdge(x, y, x + 1, y);
					
					if(!(y < height - 1 && this.isWater(x, y + 1, cells)))
						this.addEdge(x, y + 1, x + 1, y + 1);
				}
			}
		}
		
		// Merge edges!
		this.mergeEdges();
		
		// Build the mesh
		this.buildMesh();
		
		// Reset vars
		this.edges = null;
		this.lastTime = System.currentTimeMillis();
		this.ready = true;
	}
	
	/**
	 * Adds an edge. Max 128.
	 * 
	 * @param x1 	The first X
	 * @param y1	The first Y
	 * @param x2	The second X
	 * @param y2	The second Y
	 */
	private final void addEdge(int x1, int y1, int x2, int y2)
	{
		if(this.edgeCount >= 128)
			return;
		
		this.edges[this.edgeCount*4 + 0] = x1;
		this.edges[this.edgeCount*4 + 1] = y1;
		this.edges[this.edgeCount*4 + 2] = x2;
		this.edges[this.edgeCount*4 + 3] = y2;
		this.edgeCount++;
	}
	
	/**
	 * Merges the edges around.
	 */
	private final void mergeEdges()
	{
		// Reorder edge list so that polygon is correct
		for(int e1 = 0; e1 < this.edgeCount - 1; e1++)
		{
			for(int e2 = e1 + 2; e2 < this.edgeCount; e2++)
			{
				if(this.edges[e1*4 + 2] == this.edges[e2*4 + 0] && this.edges[e1*4 + 3] == this.edges[e2*4 + 1])
				{
					this.swapEdges(e1 + 1, e2);
					break;
				}
				else if(this.edges[e1*4 + 2] == this.edges[e2*4 + 2] && this.edges[e1*4 + 3] == this.edges[e2*4 + 3])
				{
					this.swapEdges(e1 + 1, e2);
					break;
				}
			}
			
			if(this.edges[e1*4 + 2] == this.edges[(e1 + 1)*4 + 2] && this.edges[e1*4 + 3] == this.edges[(e1 + 1)*4 + 3])
				this.reverseEdge(e1 + 1);
		}
	}
	
	/**
	 * Reverses an edge.
	 * 
	 * @param e		The edge to swap the coordinates on.
	 */
	private final void reverseEdge(int e)
	{
		// Temporary variables
		int x = this.edges[e*4 + 0];
		int y = this.edges[e*4 + 1];
		
		// Reverse
		this.edges[e*4 + 0] = this.edges[e*4 + 2];
		this.edges[e*4 + 1] = this.edges[e*4 + 3];
		this.edges[e*4 + 2] = x;
		this.edges[e*4 + 3] = y;
	}
	
	/**
	 * Swaps two edges.
	 * 
	 * @param e1		The first edge.
	 * @param e2		The second edge.
	 */
	private final void swapEdges(int e1, int e2)
	{
		// Temporary variables
		int x1 = this.edges[e1*4 + 0];
		int y1 = this.edges[e1*4 + 1];
		int x2 = this.edges[e1*4 + 2];
		int y2 = this.edges[e1*4 + 3];
		
		// Swap!
		this.edges[e1*4 + 0] = this.edges[e2*4 + 0];
		this.edges[e1*4 + 1] = this.edges[e2*4 + 1];
		this.edges[e1*4 + 2] = this.edges[e2*4 + 2];
		this.edges[e1*4 + 3] = this.edges[e2*4 + 3];
		
		this.edges[e2*4 + 0] = x1;
		this.edges[e2*4 + 1] = y1;
		this.edges[e2*4 + 2] = x2;
		this.edges[e2*4 + 3] = y2;
	}
	
	/**
	 * Builds the mesh's actual 3D model.
	 */
	private final void buildMesh()
	{
		// The arrays to work with
		short varrays[] = new short[3*2*(this.edgeCount + 1)];
		byte colors[] = new byte[4*2*(this.edgeCount + 1)];
		VertexArray array;
		VertexArray carray;
		
		// Center coordinates
		int dx = 0;
		int dy = (this.edges[1] - this.edges[3]) + (this.edges[(this.edgeCount - 1)*4 + 1] - this.edges[(this.edgeCount - 1)*4 + 3]);
		int cx = dy*100;
		int cy = 0;
		
		dx = (-this.edges[0] + this.edges[2]) + (-this.edges[(this.edgeCount - 1)*4 + 0] + this.edges[(this.edgeCount - 1)*4 + 2]);
		cy = dx*100;
		
		// Build the path
		for(int e = 0; e < this.edgeCount; e++)
		{
			int x1 = cx + this.edges[e*4 + 0]*120;
			int y1 = cy + this.edges[e*4 + 1]*120;
			
			// Generate coordinates
			varrays[e*6 + 0] = (short)(x1);
			varrays[e*6 + 1] = (short)(-100);
			varrays[e*6 + 2] = (short)(-y1);
			
			// Generate colors
			colors[e*8 + 0] = (byte)(this.darkColor >> 16 & 0xFF);		// Red
			colors[e*8 + 1] = (byte)(this.darkColor >> 8 & 0xFF);		// Green
			colors[e*8 + 2] = (byte)(this.darkColor >> 0 & 0xFF);		// Blue
			colors[e*8 + 3] = (byte)(0x00);								// Alpha (transparent)
			
			x1 = this.edges[e*4 + 0]*120;
			y1 = this.edges[e*4 + 1]*120;
			
			// Generate coordinates
			varrays[e*6 + 3] = (short)(x1);
			varrays[e*6 + 4] = (short)(0);
			varrays[e*6 + 5] = (short)(-y1);
			
			// Generate colors
			colors[e*8 + 4] = (byte)(this.lightColor >> 16 & 0xFF);			// Red
			colors[e*8 + 5] = (byte)(this.lightColor >> 8 & 0xFF);			// Green
			colors[e*8 + 6] = (byte)(this.darkColor >> 0 & 0xFF);			// Blue
			colors[e*8 + 7] = (byte)(255);									// Alpha
			
			// Update angles
			dx = this.edges[e*4 + 0] - this.edges[e*4 + 2];
			dy = this.edges[e*4 + 1] - this.edges[e*4 + 3];
			
			dx += this.edges[((e + 1)%this.edgeCount)*4 + 0] - this.edges[((e + 1)%this.edgeCount)*4 + 2];
			dy += this.edges[((e + 1)%this.edgeCount)*4 + 1] - this.edges[((e + 1)%this.edgeCount)*4 + 3];
			
			cx = dy*100;
			cy = -dx*100;
		}
		
		// Final points
		varrays[this.edgeCount*6 + 0] = (short)(this.edges[(this.edgeCount - 1)*4 + 2]*120 + cx);
		varrays[this.edgeCount*6 + 1] = (short)(-100);
		varrays[this.edgeCount*6 + 2] = (short)(-(this.edges[(this.edgeCount - 1)*4 + 3]*120 + cy));
			
		// Generate colors
		colors[this.edgeCount*8 + 0] = (byte)(this.darkColor >> 16 & 0xFF);			// Red
		colors[this.edgeCount*8 + 1] = (byte)(this.darkColor >> 8 & 0xFF);			// Green
		colors[this.edgeCount*8 + 2] = (byte)(this.darkColor >> 0 & 0xFF);			// Blue
		colors[this.edgeCount*8 + 3] = (byte)(0x00);
		
		varrays[this.edgeCount*6 + 3] = (short)(this.edges[(this.edgeCount - 1)*4 + 2]*120);
		varrays[this.edgeCount*6 + 4] = (short)(0);
		varrays[this.edgeCount*6 + 5] = (short)(-(this.edges[(this.edgeCount - 1)*4 + 3]*120));
			
		// Generate colors
		colors[this.edgeCount*8 + 4] = (byte)(this.lightColor >> 16 & 0xFF);		// Red
		colors[this.edgeCount*8 + 5] = (byte)(this.lightColor >> 8 & 0xFF);		// Green
		colors[this.edgeCount*8 + 6] = (byte)(this.lightColor >> 0 & 0xFF);		// Blue
		colors[this.edgeCount*8 + 7] = (byte)(255);								// Alpha
		
		// Set arrays
		array = new VertexArray(2*(this.edgeCount + 1), 3, 2);
		array.set(0, 2*(this.edgeCount + 1), varrays);
		
		carray = new VertexArray(2*(this.edgeCount + 1), 4, 1);
		carray.set(0, 2*(this.edgeCount + 1), colors);
		
		// Vertex buffer
		this.vertexBuffer = new VertexBuffer();
		this.vertexBuffer.setPositions(array, 1.0f, null);
		this.vertexBuffer.setColors(carray);
		
		// Build the polygon
		this.indexBuffer = new TriangleStripArray(0, new int[] { (this.edgeCount + 1)*2 });
	}
	
	/**
	 * Creates our appearances.
	 */
	private final void createAppearances()
	{
		this.transform = new Transform();
		
		PolygonMode mode = new PolygonMode();
		PolygonMode backMode = new PolygonMode();
		CompositingMode com = new CompositingMode();
		CompositingMode bcom = new CompositingMode();
			com.setBlending(CompositingMode.REPLACE);
			com.setDepthWriteEnable(false);
			bcom.setBlending(CompositingMode.ALPHA);
			bcom.setDepthWriteEnable(false);
			
			mode.setWinding(PolygonMode.WINDING_CCW);		
			mode.setCulling(PolygonMode.CULL_NONE);
			mode.setShading(PolygonMode.SHADE_FLAT);
			mode.setPerspectiveCorrectionEnable(false);
			backMode.setWinding(PolygonMode.WINDING_CCW);
			backMode.setCulling(PolygonMode.CULL_BACK);
			backMode.setShading(PolygonMode.SHADE_SMOOTH);
			backMode.setPerspectiveCorrectionEnable(false);
			
			this.appearance = new Appearance();
		this.appearance.setCompositingMode(com);
		this.appearance.setPolygonMode(mode);
		
		this.backAppearance = new Appearance();
		this.backAppearance.setCompositingMode(bcom);
		this.backAppearance.setPolygonMode(backMode);
		
		this.appearance.setMaterial(null);
		this.backAppearance.setMaterial(null);
		
		Image2D image = GameRenderer.createImage2D(0x20, 0x63);
		Texture2D texture = new Texture2D(image);
		
		texture.setFiltering(Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_NEAREST);
		texture.setWrapping(Texture2D.WRAP_REPEAT, Texture2D.WRAP_REPEAT);
		texture.setBlending(Texture2D.FUNC_REPLACE);
		
		this.appearance.setTexture(0, texture);
	}
	
	/**
	 * Animates the shoreline.
	 */
	private final void updateAnimation()
	{
		// Elapsed time
		float elapsed = (System.currentTimeMillis() - this.lastTime);
		
		this.lastTime = System.currentTimeMillis();
		this.angle = this.angle + elapsed*0.004f;
		this.offset = this.offset + elapsed*0.0001f;
		
		if(this.angle >= Math.PI*2.0f)
			this.angle = 0.0f;
		
		if(this.offset >= 0.25f)
			this.offset = -0.25f;
	}
	
	/**
	 * Renders shore!
	 * 
	 * @param g3d		The graphics3D object to use.
	 */
	public final void render(Graphics3D g3d)
	{
		if(!this.ready)
			return;

		this.updateAnimation();
		
		// Render strips
		for(int s = 0, length = this.segments.length; s < length; s++)
			this.segments[s].render(this.angle, this.offset, g3d);
		
		// Render base
		g3d.render(this.vertexBuffer, this.indexBuffer, backAppearance, this.transform);
	}
}
