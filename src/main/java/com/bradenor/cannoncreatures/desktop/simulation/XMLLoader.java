/*
 * Builds a Level from level XML. One overload opens a file path, parses it with external entities
 * and DTD loading turned off, and hands the DOM to the other overload. That overload reads each
 * known section by tag name and fills the Level's fields and lists. Physical objects are created
 * against the passed World and geometry bodies through Simulation.createBody, so both must be
 * ready before loading. setLevelInfo reads only the summary fields and collectable count of a
 * bundled level and stores them through Statics.DB.
 */
package com.bradenor.cannoncreatures.desktop.simulation;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.World;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLLoader
{
	
	/**
	 * Any parse, I/O or building failure is printed and answered with a new empty Level, so
	 * callers never get null and a failed load looks like an empty level.
	 */
	public static Level loadLevelXMLFrom(String location, World world, Simulation simulation) {

		Level lvl;
		try 
		{
			// location is a plain filesystem path resolved by java.io.File, unlike setLevelInfo,
			// which reads libGDX internal files.
			File fXmlFile = new File(location);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs from level files
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(fXmlFile);
			
			// Exceptions thrown while building, such as a NumberFormatException from a bad integer
			// tag, land in the catch below, and any partly built Level is discarded.
			lvl = loadLevelXMLFrom(doc, world, simulation);
 
		    } catch (Exception e) {
			e.printStackTrace();
			lvl = new Level();
		    }
		
		return lvl;
	}
	
	/**
	 * Sections are read in a fixed order, each by a document-wide tag search, so only an element's
	 * tag name matters, not where it sits in the file. Every value falls back to what the freshly
	 * built object already holds.
	 */
	public static Level loadLevelXMLFrom(Document doc, World world, Simulation simulation) {
        
		Level lvl = new Level();
		// Merging adjacent text nodes leaves each tag's value as a single first child, which is
		// the node XMLHelper reads.
		doc.getDocumentElement().normalize();
 
		System.out.println("Root element :" + doc.getDocumentElement().getNodeName());
		
		NodeList genericSettings = doc.getElementsByTagName("startposition");
		// Each startposition element overwrites playerStartPos, and a missing x or y keeps the
		// previous value, so the last element wins per coordinate; z is always reset to 0.
		for (int temp = 0; temp < genericSettings .getLength(); temp++) {
            
			Node nNode = genericSettings.item(temp);
			
			if (nNode.getNodeType() == Node.ELEMENT_NODE) {
				
				Element eElement = (Element) nNode;
				// Local variables for settings
				float x = XMLHelper.getTagFloat("x", eElement, lvl.playerStartPos.x);
				float y = XMLHelper.getTagFloat("y", eElement, lvl.playerStartPos.y);
				lvl.playerStartPos = new Vector3(x, y, 0);
			}
		}
		
		// Same overwrite rule: a textureCol with only r keeps g, b and a from the Level's current
		// colour.
		NodeList textureCol = doc.getElementsByTagName("textureCol");
		for (int temp = 0; temp < textureCol.getLength(); temp++) {
            
			Node nNode = textureCol.item(temp);
			
			if (nNode.getNodeType() == Node.ELEMENT_NODE) {
				
				Element eElement = (Element) nNode;
				// Local variables for settings
				float r = XMLHelper.getTagFloat("r", eElement, lvl.textureColour.r);
				float g = XMLHelper.getTagFloat("g", eElement, lvl.textureColour.g);
				float b = XMLHelper.getTagFloat("b", eElement, lvl.textureColour.b);
				float a = XMLHelper.getTagFloat("a", eElement, lvl.textureColour.a);
				lvl.textureColour = new Color(r, g, b, a);
			}
		}
		
		NodeList goalSettings = doc.getElementsByTagName("goalposition");
		for (int temp = 0; temp < goalSettings .getLength(); temp++) {
            
			Node nNode = goalSettings.item(temp);
			
			if (nNode.getNodeType() == Node.ELEMENT_NODE) {
				
				Element eElement = (Element) nNode;
				// Local variables for settings
				float x = XMLHelper.getTagFloat("x", eElement, lvl.goalPos.x);
				float y = XMLHelper.getTagFloat("y", eElement, lvl.goalPos.y);
				lvl.goalPos = new Vector3(x, y, 0);
						        
			}
		}
		
		// Only the first generic element is read and later ones are ignored; background is read
		// here but not by setLevelInfo.
		NodeList generic = doc.getElementsByTagName("generic");
		if (generic.getLength() > 0) {
			Node cNode = generic.item(0);
			Element eElement = (Element) cNode;
			float lvlFloor = XMLHelper.getTagFloat("levelFloor", eElement, lvl.levelFloor);
			lvl.levelFloor = lvlFloor;
			float goldBelow = XMLHelper.getTagFloat("goldBelow", eElement, lvl.goldBelow);
			lvl.goldBelow = goldBelow;
			float silverBelow = XMLHelper.getTagFloat("silverBelow", eElement, lvl.silverBelow);
			lvl.silverBelow = silverBelow;
			String levelName = XMLHelper.getTagString("levelName", eElement, lvl.levelName);
			lvl.levelName = levelName;
			String levelDescription = XMLHelper.getTagString("levelDescription", eElement, lvl.levelDescription);
			lvl.levelDescription = levelDescription;
			String creator = XMLHelper.getTagString("creator", eElement, lvl.creator);
			lvl.creator = creator;
			String background = XMLHelper.getTagString("background", eElement, lvl.background);
			lvl.background = background;
		}
		
		NodeList cList = doc.getElementsByTagName("collectable");
		for (int temp = 0; temp < cList.getLength(); temp++) {
            
			Node cNode = cList.item(temp);
			
			if (cNode.getNodeType() == Node.ELEMENT_NODE) {

				Element eElement = (Element) cNode;
				// The object is built in the world first so that its own getters supply defaults
				// for tags the file omits; the parsed values are applied afterwards through
				// setters.
				Collectable cbl = new Collectable(0, 0, world);
				// Local variables for settings
				float positionX = XMLHelper.getTagFloat("positionX", eElement, cbl.getInitialPosition().x);
				float positionY = XMLHelper.getTagFloat("positionY", eElement, cbl.getInitialPosition().y);
				int tex = XMLHelper.getTagInt("texture", eElement, cbl.getTexture());
				
				cbl.setPosition(positionX, positionY);
				cbl.setTexture(tex);
				
		        lvl.collectables.add(cbl);				
			}
		}
		
		NodeList dList = doc.getElementsByTagName("decal");
		for (int temp = 0; temp < dList.getLength(); temp++) {
            
			Node cNode = dList.item(temp);
			
			if (cNode.getNodeType() == Node.ELEMENT_NODE) {

				Element eElement = (Element) cNode;
				// decal and decalForeground elements carry the same tags but go into separate
				// lists. Rotation is parsed as an int, so a value like 45.5 throws and fails the
				// whole load.
				Decal dcl = new Decal(0, 0, world);
				// Local variables for settings
				float positionX = XMLHelper.getTagFloat("positionX", eElement, dcl.getInitialPosition().x);
				float positionY = XMLHelper.getTagFloat("positionY", eElement, dcl.getInitialPosition().y);
				int rotation = XMLHelper.getTagInt("Rotation", eElement, dcl.getRotation());
				float scale = XMLHelper.getTagFloat("Scale", eElement, dcl.getScale());
				String textureName = XMLHelper.getTagString("TextureName", eElement, dcl.getTextureName());
				
				dcl.setPosition(positionX, positionY);
				dcl.setRotation(rotation);
				dcl.setScale(scale);
				dcl.setTextureName(textureName);
				
		        lvl.decals.add(dcl);				
			}
		}
		
		NodeList dfList = doc.getElementsByTagName("decalForeground");
		for (int temp = 0; temp < dfList.getLength(); temp++) {
            
			Node cNode = dfList.item(temp);
			
			if (cNode!=null && cNode.getNodeType() == Node.ELEMENT_NODE) {

				Element eElement = (Element) cNode;
				Decal dcl = new Decal(0, 0, world);
				// Local variables for settings
				float positionX = XMLHelper.getTagFloat("positionX", eElement, dcl.getInitialPosition().x);
				float positionY = XMLHelper.getTagFloat("positionY", eElement, dcl.getInitialPosition().y);
				int rotation = XMLHelper.getTagInt("Rotation", eElement, dcl.getRotation());
				float scale = XMLHelper.getTagFloat("Scale", eElement, dcl.getScale());
				String textureName = XMLHelper.getTagString("TextureName", eElement, dcl.getTextureName());
				
				dcl.setPosition(positionX, positionY);
				dcl.setRotation(rotation);
				dcl.setScale(scale);
				dcl.setTextureName(textureName);
				
		        lvl.decalForeground.add(dcl);				
			}
		}
		
		NodeList nList = doc.getElementsByTagName("cannon");
		for (int temp = 0; temp < nList.getLength(); temp++) {
            
			Node nNode = nList.item(temp);
			
			if (nNode.getNodeType() == Node.ELEMENT_NODE) {

				Element eElement = (Element) nNode;
				// Tag names are case-sensitive and mixed: Rotation and ReverseInXSteps are
				// capitalised, while canMove and fireForce are not. All values are read before any
				// setter runs.
				Cannon cnn = new Cannon(0, 0, world);
				// Local variables for settings
				float positionX = XMLHelper.getTagFloat("positionX", eElement, cnn.getInitialPosition().x);
				float positionY = XMLHelper.getTagFloat("positionY", eElement, cnn.getInitialPosition().y);
				int ReverseInXSteps = XMLHelper.getTagInt("ReverseInXSteps", eElement, cnn.getReverseInXSteps());
				int Rotation = XMLHelper.getTagInt("Rotation", eElement, cnn.getRotation());
				int RotationDirection = XMLHelper.getTagInt("RotationDirection", eElement, cnn.getRotationDirection());
				int RotationFrequency = XMLHelper.getTagInt("RotationFrequency", eElement, cnn.getRotationFrequency());
				int RotationStep = XMLHelper.getTagInt("RotationStep", eElement, cnn.getRotationStep());
				boolean canMove = XMLHelper.getTagBoolean("canMove", eElement, cnn.getCanMove());
				float moveDirection = XMLHelper.getTagFloat("moveDirection", eElement, cnn.getMoveDirection());
				float moveSpeed = XMLHelper.getTagFloat("moveSpeed", eElement, cnn.getMoveSpeed());
				float moveDistance = XMLHelper.getTagFloat("moveDistance", eElement, cnn.getMoveDistance());
				boolean isContinue = XMLHelper.getTagBoolean("isContinue", eElement, cnn.getIsContinue());
				boolean isAutoFire = XMLHelper.getTagBoolean("isAutoFire", eElement, cnn.getIsAutoFire());
				float fireForce = XMLHelper.getTagFloat("fireForce", eElement, cnn.getFireForce());
				boolean isSpring = XMLHelper.getTagBoolean("isSpring", eElement, cnn.getIsSpring());
				int initialOffsetPC = XMLHelper.getTagInt("initialOffsetPC", eElement, cnn.getInitialOffsetPC());
				
				cnn.setPosition(positionX, positionY);
				cnn.setReverseInXSteps(ReverseInXSteps);
				cnn.setRotation(Rotation);
				cnn.setRotationDirection(RotationDirection);
				cnn.setRotationFrequency(RotationFrequency);
				cnn.setRotationStep(RotationStep);
				cnn.setCanMove(canMove);
				cnn.setMoveDirection(moveDirection);
				cnn.setMoveSpeed(moveSpeed);
				cnn.setMoveDistance(moveDistance);
				cnn.setIsContinue(isContinue);
				cnn.setIsAutoFire(isAutoFire);
				cnn.setFireForce(fireForce);
				cnn.setIsSpring(isSpring);
				cnn.setInitialOffsetPC(initialOffsetPC);

		        lvl.cannons.add(cnn);				
			}
		}
		
		NodeList eList = doc.getElementsByTagName("enemy");
		for (int temp = 0; temp < eList.getLength(); temp++) {
            
			Node nNode = eList.item(temp);
			
			if (nNode.getNodeType() == Node.ELEMENT_NODE) {

				Element eElement = (Element) nNode;
				// Enemies read the cannon tag set minus fireForce and isSpring.
				Enemy enn = new Enemy(0, 0, world);
				// Local variables for settings
				float positionX = XMLHelper.getTagFloat("positionX", eElement, enn.getInitialPosition().x);
				float positionY = XMLHelper.getTagFloat("positionY", eElement, enn.getInitialPosition().y);
				int ReverseInXSteps = XMLHelper.getTagInt("ReverseInXSteps", eElement, enn.getReverseInXSteps());
				int Rotation = XMLHelper.getTagInt("Rotation", eElement, enn.getRotation());
				int RotationDirection = XMLHelper.getTagInt("RotationDirection", eElement, enn.getRotationDirection());
				int RotationFrequency = XMLHelper.getTagInt("RotationFrequency", eElement, enn.getRotationFrequency());
				int RotationStep = XMLHelper.getTagInt("RotationStep", eElement, enn.getRotationStep());
				boolean canMove = XMLHelper.getTagBoolean("canMove", eElement, enn.getCanMove());
				float moveDirection = XMLHelper.getTagFloat("moveDirection", eElement, enn.getMoveDirection());
				float moveSpeed = XMLHelper.getTagFloat("moveSpeed", eElement, enn.getMoveSpeed());
				float moveDistance = XMLHelper.getTagFloat("moveDistance", eElement, enn.getMoveDistance());
				boolean isContinue = XMLHelper.getTagBoolean("isContinue", eElement, enn.getIsContinue());
				boolean isAutoFire = XMLHelper.getTagBoolean("isAutoFire", eElement, enn.getIsAutoFire());
				int initialOffsetPC = XMLHelper.getTagInt("initialOffsetPC", eElement, enn.getInitialOffsetPC());
				
				enn.setPosition(positionX, positionY);
				enn.setReverseInXSteps(ReverseInXSteps);
				enn.setRotation(Rotation);
				enn.setRotationDirection(RotationDirection);
				enn.setRotationFrequency(RotationFrequency);
				enn.setRotationStep(RotationStep);
				enn.setCanMove(canMove);
				enn.setMoveDirection(moveDirection);
				enn.setMoveSpeed(moveSpeed);
				enn.setMoveDistance(moveDistance);
				enn.setIsContinue(isContinue);
				enn.setIsAutoFire(isAutoFire);
				enn.setInitialOffsetPC(initialOffsetPC);

		        lvl.enemies.add(enn);				
			}
		}
		
		NodeList gList = doc.getElementsByTagName("geometry");
		for (int temp = 0; temp < gList.getLength(); temp++) {
            
			// Each geometry element gets a fresh point list and defaults taken from a new
			// Geometry; Texture starts as an empty string.
			List<Vector2> vect = new ArrayList<Vector2>();
			
			Geometry geo = new Geometry();
			
			float Density = geo.getDensity();
			float Friction = geo.getFriction();
			float Restitution = geo.getRestitution();
			String Texture = "";
			boolean Hazard = geo.isHazard();
			
			Node nNode = gList.item(temp);
			
			if (nNode.getNodeType() == Node.ELEMENT_NODE) {
				Element genElement = (Element) nNode;
				// find general settings
				NodeList genList = genElement.getElementsByTagName("general");
				// Each general child overrides the running values in turn, so with two general
				// elements the later one wins for every tag it contains.
				for (int ptemp = 0; ptemp < genList.getLength(); ptemp++) {
		            
					Node pNode = genList.item(ptemp);
					
					if (nNode.getNodeType() == Node.ELEMENT_NODE) {

						Element pElement = (Element) pNode;
						
						Density = XMLHelper.getTagFloat("Density", pElement, Density);
						Friction = XMLHelper.getTagFloat("Friction", pElement, Friction);
						Restitution = XMLHelper.getTagFloat("Restitution", pElement, Restitution);
						Texture = XMLHelper.getTagString("Texture", pElement, Texture);
						Hazard = XMLHelper.getTagBoolean("Hazard", pElement, Hazard);
					}
				}
			
				Element eElement = (Element) nNode;
				// find point list
				NodeList pList = eElement.getElementsByTagName("point");
				// Points are searched among all descendants of this geometry and collected in
				// document order, which becomes the vertex order given to createBody; a point
				// missing X or Y gets 0 for that coordinate.
				for (int ptemp = 0; ptemp < pList.getLength(); ptemp++) {
		            
					Node pNode = pList.item(ptemp);
					
					if (nNode.getNodeType() == Node.ELEMENT_NODE) {

						Element pElement = (Element) pNode;
						
						float positionX = XMLHelper.getTagFloat("X", pElement, 0);
						float positionY = XMLHelper.getTagFloat("Y", pElement, 0);
						
						vect.add(new Vector2(positionX, positionY));
					}
				}
			}
			// createBody runs once per geometry element, even one with no point elements, which
			// then passes an empty list.
			Geometry geo2 = simulation.createBody(vect, Density, Friction, Restitution, Texture, Hazard);
			lvl.geometry.add(geo2);
		}
		
		return lvl;
	}

	/**
	 * Reads a level through libGDX internal files and records its name, gold and silver thresholds
	 * and collectable count in the database under fileName and zone. Returns false on any failure,
	 * including Statics.DB not yet being assigned.
	 */
	public static boolean setLevelInfo(String location, String fileName,
			String zone) {
		boolean rtn;
		try {
			FileHandle file = Gdx.files.internal(location);
			InputStream stream = file.read();
			
			
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs from level files
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(stream);
	        
			// A scratch Level only supplies defaults here; no world objects are created and
			// nothing is returned but the flag.
			Level lvl = new Level();
			doc.getDocumentElement().normalize();
		 
			NodeList generic = doc.getElementsByTagName("generic");
			if (generic.getLength() > 0) {
				Node cNode = generic.item(0);
				Element eElement = (Element) cNode;
				float lvlFloor = XMLHelper.getTagFloat("levelFloor", eElement, lvl.levelFloor);
				lvl.levelFloor = lvlFloor;
				float goldBelow = XMLHelper.getTagFloat("goldBelow", eElement, lvl.goldBelow);
				lvl.goldBelow = goldBelow;
				float silverBelow = XMLHelper.getTagFloat("silverBelow", eElement, lvl.silverBelow);
				lvl.silverBelow = silverBelow;
				String levelName = XMLHelper.getTagString("levelName", eElement, lvl.levelName);
				lvl.levelName = levelName;
				String levelDescription = XMLHelper.getTagString("levelDescription", eElement, lvl.levelDescription);
				lvl.levelDescription = levelDescription;
				String creator = XMLHelper.getTagString("creator", eElement, lvl.creator);
				lvl.creator = creator;
			}
			
			// Counts collectables without building them; three collectable elements give a
			// totalTreats of 3.
			int totalTreats = 0;
			NodeList cList = doc.getElementsByTagName("collectable");
			for (int temp = 0; temp < cList.getLength(); temp++) {
	            
				Node cNode = cList.item(temp);
				
				if (cNode.getNodeType() == Node.ELEMENT_NODE) {
					totalTreats++;
				}
			}
			
			Statics.DB.setLevelInfo(fileName, zone, lvl.levelName, lvl.goldBelow, lvl.silverBelow, totalTreats);
			
			rtn = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			rtn = false;
		}
		return rtn;
	}
}
