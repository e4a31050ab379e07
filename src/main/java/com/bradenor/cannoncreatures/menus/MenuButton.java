/*
 * Wraps a Sprite with the position, size, action code and file/DLC metadata of a menu button. The
 * x, y, width and height setters push their values into the sprite, keeping the bounds Menu
 * hit-tests in step with the fields. The constructors differ in where the sprite comes from: a
 * blank one, a blank one sized to a texture, or a caller-supplied sprite flagged as coming from an
 * atlas. step rotates the sprite, and isPurchased queries the shared database.
 */
package com.bradenor.cannoncreatures.menus;

import com.bradenor.cannoncreatures.desktop.simulation.Statics;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;

public class MenuButton {
	
	private Sprite _sprite;
	
	private float _x;
	private float _y;
	/**
	 * Set only by the positioned constructors; after the no-argument constructor it stays null
	 * until set_originalPosition is called.
	 */
	private Vector2 _originalPosition;
	private String _textureName;
	private int _action;
	
	public static final float defaultRotationSpeed = 0;
	
	private String _fileLocation = "";
	
	/**
	 * A null or zero width or height makes the getters fall back to the sprite's current size.
	 */
	private Integer _width = null;
	private Integer _height = null;
	
	private Vector2 _originalSize = new Vector2();
	private boolean _isTextureAtlas = false;
	
	private String _DLCCode = null;
	
	private String _parentFileName = "";
	
	private String _Name = "";
	
	private float _rotationSpeed = defaultRotationSpeed;
	
	/**
	 * Leaves _textureName and _originalPosition null; Menu.loadFromXML fills the fields through
	 * the setters afterwards.
	 */
	public MenuButton ()
	{
		_sprite = new Sprite();
	}
	
	public MenuButton (float x, float y, String textureName, int action, String fileLocation)
	{
		this._sprite = new Sprite();
		this._sprite.setPosition( x, y );
		
		_x = x; 
		_y = y;
		_originalPosition = new Vector2(x,y);
		_textureName = textureName;
		_action = action;
		_fileLocation = fileLocation;
		
	}
	
	public MenuButton (float x, float y, String textureName, int action, String fileLocation, Texture tex)
	{
		this._sprite = new Sprite();
		this._sprite.setPosition( x, y );
		
		_x = x; 
		_y = y;
		_originalPosition = new Vector2(x,y);
		_textureName = textureName;
		_action = action;
		_fileLocation = fileLocation;
		
		this._sprite.setTexture(tex);
	    this._originalSize = new Vector2(tex.getWidth(), tex.getHeight());
	    this._sprite.setSize(tex.getWidth(), tex.getHeight());
	    
	}
	
	public MenuButton (float x, float y, String textureName, int action, String fileLocation, Sprite spr)
	{
		// The sprite passed in is the one stored and moved, so the caller's sprite changes
		// position too.
		this._sprite = spr;
		this._sprite.setPosition(x,y);
		this._isTextureAtlas = true;
		_x = x; 
		_y = y;
		_originalPosition = new Vector2(x,y);
		_textureName = textureName;
		_action = action;
		_fileLocation = fileLocation;
	}
	
	public void step ()
	{
		// Sprite.rotate takes degrees; with Menu stepping every 0.03 s, a speed of 2 gives about
		// 67 degrees per second.
		this._sprite.rotate(_rotationSpeed);
	}
	
	public void set_OriginalSize(Integer width, Integer height) 
	{
		// If either value is null, the stored original size is left unchanged.
		if (width != null && height != null)
			if (_originalSize == null) 
	   			_originalSize = new Vector2(width, height);
	   		else
	   		{
	   			this._originalSize.x = width;
	   			this._originalSize.y = height;
	   		}
	}
	
	public void setSize(Integer width, Integer height)
	{
		this.set_width(width);
		this.set_height(height);
		this.set_OriginalSize(width, height);
	}

	
	public float get_x() {
		return _x;
	}

	public void set_x(float _x) {
		this._x = _x;
		
		// Both current fields are used, so calling set_x before set_y briefly places the sprite at
		// the old y.
		this._sprite.setPosition(_x,_y);
	}

	public float get_y() {
		return _y;
	}

	public void set_y(float _y) {
		this._y = _y;
		this._sprite.setPosition(_x,_y);
	}

	public String get_textureName() {
		return _textureName;
	}

	public void set_textureName(String _textureName) {
		this._textureName = _textureName;
	}

	public int get_action() {
		return _action;
	}

	public void set_action(int _action) {
		this._action = _action;
	}

	public Sprite get_sprite() {
		return _sprite;
	}

	public void set_sprite(Sprite _sprite) {
		this._sprite = _sprite;
	}

	public String get_FileLocation() {
		return _fileLocation;
	}

	public void set_FileLocation(String fileLocation) {
		this._fileLocation = fileLocation;
		
	}
	public Integer get_width() {
		// For example, with _width null and a sprite width of 64.7, this returns 64.
		return (_width != null && _width != 0 ) ? _width : (int)_sprite.getWidth();
	}
	
	public void set_width(Integer _width) {
		this._sprite.setSize(_width,_sprite.getHeight());
		this._width = _width;
	}
	public Integer get_height() {
		return (_height != null && _height != 0 ) ? _height : (int)_sprite.getHeight();
	}
	public void set_height(Integer _height) {
		this._sprite.setSize(_sprite.getWidth(),_height);
		this._height = _height;
	}

	public String get_DLCCode() {
		return _DLCCode;
	}

	public void set_DLCCode(String _DLCCode) {
		this._DLCCode = _DLCCode;
	}

	public String get_parentFileName() {
		return _parentFileName;
	}

	public void set_parentFileName(String _parentFileName) {
		this._parentFileName = _parentFileName;
	}

	public void set_rotationSpeed(float _rotationSpeed) {
		this._rotationSpeed = _rotationSpeed;
	}

	public String get_Name() {
		return _Name;
	}

	public void set_Name(String _Name) {
		this._Name = _Name;
	}

	public Vector2 get_originalPosition() {
		return _originalPosition;
	}

	public void set_originalPosition(Vector2 _originalPosition) {
		this._originalPosition = _originalPosition;
	}

	public Vector2 get_originalSize() {
		return _originalSize;
	}

	public void set_originalSize(Vector2 _originalSize) {
		this._originalSize = _originalSize;
	}
	
	
	public boolean getIsTextureAtlas()
	{
		return _isTextureAtlas;
	}

	public boolean isPurchased()
	{
		// Returns true if this button's DLC code is recorded as purchased, or if the fixed code in
		// the second check is.
		return Statics.DB.checkPurchase(_DLCCode) || Statics.DB.checkPurchase("xcgh6r3vb3fiy38r3dds");
	}
	
}
