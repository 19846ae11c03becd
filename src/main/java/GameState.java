/*
 * Keeps every game object as a map from integer field constants to values, all held in one static
 * map keyed by object ID and shared across the program. add issues sequential IDs and stores the
 * TYPE and LOCATION fields, and addField sets any further field. Typed getters read a field back
 * and return null when the object or field is absent. getIDsByY gives the IDs ordered by the y of
 * each object's LOCATION.
 */
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class GameState {
	/**
	 * Field indices used as keys in each object's field map; they must stay distinct or one field
	 * would overwrite another.
	 */
	public static final int TYPE = 0;
	public static final int LOCATION = 1;
	public static final int DIRECTION = 2;
	public static final int MAXSPEED = 3;
	public static final int TARGET = 4;
	public static final int ANIMATIONSEQUENCE = 5;
	public static final int ANIMATIONOFFSET = 6;
	public static final int DEAD = 7;
	public static final int POOPOFFSET = 8;
	public static final int POOPED = 9;
	public static final int FOOTOFFSET = 10;
	public static final int TIMELASTSTEP = 11;

	
	
	
	
	/**
	 * Next ID that add hands out; addField with an unseen key does not advance it.
	 */
	public static int objectsPresent = 0;

	public static int karma = 0; //the player's karma
	
	/**
	 * Object ID mapped to that object's fields, keyed by the constants above.
	 */
	public static HashMap<Integer, HashMap<Integer, Object>> objects = new HashMap<Integer, HashMap<Integer, Object>>();
	
	
	public static int add(String type, MyXY location){
		// Post-increment: the first object gets 0 and the counter moves to 1.
		int newKey = objectsPresent++;
		objects.put(newKey,new HashMap<Integer, Object>());
		addField(newKey,TYPE,type);
		addField(newKey,LOCATION,location);
		return newKey;
	}
	

	/**
	 * Null when the object or field is missing; a stored value of another type throws
	 * ClassCastException at the cast.
	 */
	public static String getAsString(int key, int field){
		if (objects.containsKey(key) && objects.get(key).containsKey(field)) {
			return (String)objects.get(key).get(field);
		} else {
			return null;
		}
	}
	

	public static MyXY getAsMyXY(int key, int field){
		if (objects.containsKey(key) && objects.get(key).containsKey(field)) {
			return (MyXY)objects.get(key).get(field);
		} else {
			return null;
		}
	}
	

	public static MyDouble getAsDouble(int key, int field){
		if (objects.containsKey(key) && objects.get(key).containsKey(field)) {
			return (MyDouble)objects.get(key).get(field);
		} else {
			return null;
		}
	}
	

	public static Long getAsLong(int key, int field){
		if (objects.containsKey(key) && objects.get(key).containsKey(field)) {
			return (Long)objects.get(key).get(field);
		} else {
			return null;
		}
	}
	

	public static MyBoolean getAsMyBoolean(int key, int field){
		if (objects.containsKey(key) && objects.get(key).containsKey(field)) {
			return (MyBoolean)objects.get(key).get(field);
		} else {
			return null;
		}
	}
	
	
	/**
	 * Creates the object's map if absent, so it can register an ID that add never issued; an
	 * existing field value is replaced.
	 */
	public static void addField(int key, int field, Object obj){
		if (!objects.containsKey(key)) {
			objects.put(key,new HashMap<Integer, Object>());
		}
		
		objects.get(key).put(field,obj);
	}
	
	
	public static ArrayList<Integer> getIDs(){
		
		// A fresh list in HashMap iteration order, not creation order.
		return new ArrayList<Integer>(objects.keySet());
	}
	
	/**
	 * Ascending y, e.g. an object at y 300 comes before one at 500; every object needs a LOCATION,
	 * or the comparator dereferences null.
	 */
	public static ArrayList<Integer> getIDsByY(){
		ArrayList<Integer> copy = new ArrayList<Integer>(getIDs());
		Collections.sort(copy, new Comparator<Integer>() {
				@Override
				public int compare(Integer o1, Integer o2){
					return Double.compare(GameState.getAsMyXY(o1,GameState.LOCATION).y,  GameState.getAsMyXY(o2,GameState.LOCATION).y);
				}
			});
		
		return copy;
	}
}
