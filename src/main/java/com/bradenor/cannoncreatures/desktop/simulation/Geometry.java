/*
 * Holds one piece of level terrain: its outline points, the Box2D bodies that make it solid, the
 * triangles that fill it, and per-piece physics settings such as friction, density, restitution
 * and gravity. Triangles are added through addTriPoint first, then generateMeshes turns them into
 * a single libGDX mesh and works out the visibility rectangle; later calls return at once, so
 * triangles added afterwards are never drawn. dispose walks the mesh list, so it needs
 * generateMeshes to have run. containsBody tells by reference whether a Box2D body belongs to this
 * piece.
 */
package com.bradenor.cannoncreatures.desktop.simulation;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import java.util.ArrayList;
import java.util.List;

//represents a level of linked 2D geometry
public class Geometry extends GameElement {
	/**
	 * Each instance starts with this gravity and may replace it through setGravity.
	 */
	public static final float default_gravity = -20;	
	/**
	 * Null until generateMeshes runs; that method checks for null to build meshes only once.
	 */
	private List<Mesh> _meshes;
	private List<Vector2> _drawPoints;
	private List<Body> _bodies;
	private List<TriPoint> _tripoints;
	/**
	 * Set only by generateMeshes, so it stays null until meshes are built.
	 */
	private Rectangle _visibilityRect = null;
	public boolean selected = false;
	private float restitution = 0.2f;
	private float density = 1.0f;
	private float friction = 0.2f;
	private String texture = "";
	private boolean hazard = false;
	private boolean canMove = false;
	private boolean sensor = false;
	private float gravity = default_gravity;
	
	public Geometry()
	{
		_drawPoints = new ArrayList<Vector2>();
		_bodies = new ArrayList<Body>();
		_tripoints = new ArrayList<TriPoint>();
	}
	
	public Geometry(List<Vector2> drawPoints)
	{
		// The caller's list is kept, not copied, so later changes to it show through here.
		_drawPoints = drawPoints;
		_bodies = new ArrayList<Body>();
		_tripoints = new ArrayList<TriPoint>();
	}
	
	public Geometry(List<Vector2> drawPoints, List<Body> bodies)
	{
		_drawPoints = drawPoints;
		// Both lists are kept by reference, so addBody appends to the caller's body list.
		_bodies = bodies;	
		_tripoints = new ArrayList<TriPoint>();
	}

	public void addBody(Body body)
	{
		_bodies.add(body);
	}
	
	public void addTriPoint(TriPoint tp)
	{
		_tripoints.add(tp);
	}
	
	public List<Vector2> get_drawPoints()
	{
		return _drawPoints;
	}
	
	public List<Body> get_bodies()
	{
		return _bodies;
	}
	
	public List<TriPoint> get_tripoints()
	{
		return _tripoints;
	}

	public List<Mesh> get_meshes()
	{
		return _meshes;
	}
	
	public int getNoOfPoints()
	{
		// Counts three vertices per triangle, the same vertex count generateMeshes allocates.
		return _tripoints.size() * 3;
	}
	
	//generates a mesh from the existing triangles, once only
	public void generateMeshes(float texSize)
	{
		int minY = 1000;
		int maxY = -1000;
		int maxX = -1000;
		int minX = 1000;
		
		if (_meshes != null)
			return;
		
		// Texture repeat scale picked by texture size: 32 or less gives 1, up to 64 gives 0.3, up
		// to 128 gives 0.15, larger gives 0.1; e.g. texSize 64 and a vertex 10 units right of the
		// origin gets u = 3.0.
		float scale = 0.1f;
		if (texSize <= 32)
			scale = 1f;
		else if (texSize <= 64)
			scale = 0.3f;
		else if (texSize <= 128)
			scale = 0.15f;
		
		_meshes = new ArrayList<Mesh>(); 

		//find the lowest x and y, used as texture origin
		float xx = 1000f;
		float yy = 1000f;
		for(int i = 0; i < _tripoints.size(); i ++)
		{
			List<Vector2> lst = _tripoints.get(i).get_xyz_list();
			for(int j = 0; j < lst.size(); j ++)
			{
				if (lst.get(j).x < xx) xx = lst.get(j).x;
				if (lst.get(j).y < yy) yy = lst.get(j).y;
			}
		}		
		
		int points = _tripoints.size() * 3;
		Mesh mesh;
		// Floats per vertex: 3 position, 1 packed colour and 2 texture coordinates, dropping to 4
		// when textures are off.
		int fFloatCount = 6;
		
		//attribute usages: position, packed colour, texture coordinates (libGDX 0.9.9 numbers them as bits)
		if (Statics.showTexture)
		{
			mesh = new Mesh(true, points, points, 
					new VertexAttribute(Usage.Position, 3, "a_position"),
					new VertexAttribute(Usage.ColorPacked, 4, "a_color"),
					new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoords"));			
		}
		else
		{	
			fFloatCount = 4;
			mesh = new Mesh(true, points, points, 
				new VertexAttribute(Usage.Position, 3, "a_position"),
				new VertexAttribute(Usage.ColorPacked, 4, "a_color"));			
		}
		
		// One flat array holds every vertex in the layout chosen above, with one index per vertex.
		float[] fFloats = new float[points * fFloatCount];
		short[] indicies = new short[points];
		
		//build mesh
		int cnt = 0;
		int indc = 0;
		for(int i = 0; i < _tripoints.size(); i ++)
		{
			List<Vector2> lst = _tripoints.get(i).get_xyz_list();
			for(int j = 0; j < lst.size(); j ++)
			{
				// The bounds are truncated to int.
				if (lst.get(j).x > maxX)
					maxX = (int)lst.get(j).x;
				
				if (lst.get(j).x < minX)
					minX = (int)lst.get(j).x;
				
				if (lst.get(j).y < minY)
					minY = (int)lst.get(j).y;
				
				if (lst.get(j).y > maxY)
					maxY = (int)lst.get(j).y;				
				
				fFloats[cnt + 0] = lst.get(j).x;
				fFloats[cnt + 1] = lst.get(j).y;
				// z is always 0, so the mesh lies flat in 2D.
				fFloats[cnt + 2] = 0;
				// White is packed into one float to fill the single ColorPacked slot.
				fFloats[cnt + 3] = Color.toFloatBits(255, 255, 255, 255);
				
				// Must follow the same flag as the layout choice, or the floats would fall out of
				// step with the attributes.
				if (Statics.showTexture)
				{
					fFloats[cnt + 4] = (lst.get(j).x - xx) * scale;
					fFloats[cnt + 5] = (lst.get(j).y - yy) * scale;
				}
				
				cnt += fFloatCount;
				// Indices run 0, 1, 2 and so on, so each vertex is used once, in triangle order.
				indicies[indc] = (short)indc;
				indc ++;
			}
		}

		mesh.setVertices(fFloats);
		mesh.setIndices(indicies);
		_meshes.add(mesh);	
		
		// Bounds use the truncated ints; e.g. x from 2.7 to 10.9 gives minX 2, maxX 10 and width
		// 8.
		this._visibilityRect = new Rectangle(minX, minY, maxX - minX, maxY - minY);
	}
	
	// get the restitution
	public float getRestitution() 
	{
		return restitution;
	}

	// set the restitution
	public void setRestitution(float restitution) 
	{
		this.restitution = restitution;
	}

	// get the density
	public float getDensity() 
	{
		return density;
	}

	// set the density
	public void setDensity(float density) 
	{
		this.density = density;
	}

	// get the friction
	public float getFriction() 
	{
		return friction;
	}

	// set the friction
	public void setFriction(float friction) 
	{
		this.friction = friction;
	}	
	
	// get the texture
	public String getTexture() 
	{
		return texture;
	}

	// set the texture
	public void setTexture(String texture) 
	{
		this.texture = texture;
	}

	/**
	 * Both collision handlers are empty, so hitting geometry triggers no action here.
	 */
	@Override
	public void handleCollision(Body ball, Body bodyHit, Simulation field) {
	}

	@Override
	public Body getBody() {
		// No single body is returned; this piece's bodies are reached through get_bodies.
		return null;
	}

	@Override
	public void setTexture(Texture objTex) {
		
	}

	@Override
	public void handleCollision(Animal player, Body body, Simulation field) 
	{
	}

	public void setHazard(boolean isHazard) {
		this.hazard = isHazard;
	}

	public boolean isHazard() {
		return hazard;
	}
	
	public void setCanMove(boolean move)
	{
		canMove = move;
	}
	
	public boolean getCanMove()
	{
		return canMove;
	}

	public boolean containsBody(Body body) {
		for(int i = 0; i < _bodies.size(); i ++)	
		{
			// Matches by reference identity, not equals.
			if (body == _bodies.get(i)) return true;
		}
		
		return false;
	}

	public void dispose() {
		// Only the meshes are released; the Box2D bodies are left untouched.
		for(int i = 0; i < _meshes.size(); i ++)	
		{
			_meshes.get(i).dispose();
		}		
	}

	public Rectangle get_visibilityRect() {
		return _visibilityRect;
	}

	public void setSensor(boolean issensor) 
	{
		this.sensor = issensor;
	}

	public boolean getSensor() 
	{
		return this.sensor;
	}

	public float getGravity() {
		return gravity;
	}

	public void setGravity(float gravity) {
		this.gravity = gravity;
	}
}
