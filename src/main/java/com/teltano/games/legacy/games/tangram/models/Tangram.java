/*
 * Holds one tangram puzzle read from JSON. The constructor takes the localized name, the
 * parallelogram flip flag, each piece's vertex list and rotation (stored in maps keyed by shape
 * name), and one Shape per piece type. Those shapes come from Shape(int), so they have no
 * ImageView until loadShapesImages runs. loadLatestTangram reads the asset file, picks the entry
 * with the latest release_date and builds it.
 */
package com.teltano.games.legacy.games.tangram.models;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.util.Log;

import java.io.InputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;


public class Tangram implements Serializable {
	/**
	 * Set by loadLatestTangram to the number of entries in tangram_list; stays 0 until that call
	 * succeeds this far.
	 */
	public static int nbOfTangrams;

	/**
	 * Shared by all instances; "yyyy-MM" keeps only month precision, so each date parses to the
	 * first of its month.
	 */
	private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");

    protected float normalizationReference = 1;
	private Date releaseDate;
	private String mnemo;
	private String name;
	private boolean flipParallelogram = false;

    protected ArrayList<Shape> shapes = new ArrayList<>() ;

    /**
     * Each value is a list of [x, y] pairs; TangramBuilder reads only the first pair, as a
     * fraction of the layout size.
     */
    private HashMap<String, Vector<float[]>> shapeAndVertex = new HashMap<>();
	private HashMap<String, Integer> shapeAndRotation = new HashMap<>();


	/**
	 * Constructor
	 */
	public Tangram(JSONObject jsonObject, String lang)
	{
        Log.d("constructor", "2 params");

		// get data from Json
		mnemo = jsonObject.optString("mnemo");
        // optString gives "" for a missing key, so a language with no entry yields an empty name.
        name = jsonObject.optString("name_" + lang);
        flipParallelogram = jsonObject.optBoolean("flip_parallelogram");

		JSONObject shapesAndVertices = jsonObject.optJSONObject("shapesAndVertices");
		JSONObject shapesRotation = jsonObject.optJSONObject("shapesRotation");

        Log.d("constructor", "before for loop");

        // loop all shapes
        for (int j = 1; j < Shape.names.length; j++){
			String shapeName = Shape.names[j];
			JSONArray vertices = shapesAndVertices.optJSONArray(shapeName);
			Vector<float[]> verticesVector = new Vector<>();
			// loop all vertices
			for (int k = 0; k < vertices.length(); k++){
				JSONArray vertice = vertices.optJSONArray(k);
				// Add to vector
				verticesVector.add(new float[]{(float) vertice.optDouble(0), (float) vertice.optDouble(1)});
			}
			// optInt gives 0 for a piece missing from shapesRotation, so no entry means no
			// rotation.
			shapeAndRotation.put(shapeName, shapesRotation.optInt(shapeName));
            shapeAndVertex.put(shapeName, verticesVector);


            // names and the id constants share one order, so this lookup returns j itself.
            Shape shape = new Shape(Shape.getIdFromShapeName(shapeName));
            shape.setCorrectRotation(shapesRotation.optInt(shapeName));
            Log.d("rotationVerification", "" + shape.getCorrectRotation());
            shapes.add(shape);
		}

		try {
			// A missing or malformed date is caught here and releaseDate stays null.
			releaseDate = formatter.parse(jsonObject.optString("release_date"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public boolean getFlipParallelogram() {
        return this.flipParallelogram;
    }


    /**
     * Euclidean distance, e.g. (0,0) to (3,4) gives 5.
     */
    public static float rawDistance(PointF p1, PointF p2){
        return  (float) Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
    }

	/**
	 * getters
	 */

    public String getMnemo()
	{
		return mnemo;
	}
	public String getName()
	{
		return name;
	}

	public Date getReleaseDate() {
		return releaseDate;
	}
	public HashMap<String, Vector<float[]>> getShapeAndVertex() { return shapeAndVertex; }
	public HashMap<String, Integer> getShapeAndRotation() { return shapeAndRotation; }
	public ArrayList<Shape> getShapes() { return shapes; }

    //methods
    public void setNormalizationReference(float normalizationReference)
	{
		this.normalizationReference = normalizationReference;
	}

    public void loadShapesImages(Context context){
        for (Shape shape : shapes) {
            shape.loadImage(context);
        }
    }


	/**
	 * Returns null when tangram_list is empty or on any exception (missing asset, bad JSON, bad
	 * date); failures only print a stack trace.
	 */
	public static Tangram loadLatestTangram(Activity activity)
	{
		try
		{
            String jsonData;

            // load from assets
            InputStream is = activity.getAssets().open("tangrams.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            jsonData = new String(buffer, "UTF-8");

			JSONObject jsonObject = new JSONObject(jsonData);
			JSONArray tangramArray = jsonObject.getJSONArray("tangram_list");
            nbOfTangrams = tangramArray.length();

            String lang = "";
            // getIdentifier returns 0 when no mainLang string resource exists, leaving lang empty
            // so the constructor looks up "name_".
            int id = activity.getResources().getIdentifier("mainLang", "string", activity.getPackageName());
            if(id != 0){
                lang = activity.getResources().getText(id).toString();
            }

			if(tangramArray.length() > 0)
			{
				int index = 0;
				Date latestYear = null;
				Tangram latestTangram;

				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");

				// keep the tangram with the most recent release date
				for(int i = 0 ; i < tangramArray.length() ; i++)
				{
					// Uses getString, so unlike the constructor a missing release_date throws and
					// the whole load returns null.
					Date currentDate = formatter.parse(tangramArray.getJSONObject(i).getString("release_date"));

					// after is strict, so on equal dates the first entry wins: 2020-01, 2021-03,
					// 2021-03 picks index 1.
					if(latestYear == null || currentDate.after(latestYear))
					{
						latestYear = currentDate;
						index = i;
					}
				}

                Log.d("constructor", "loadLatestTangram");
                latestTangram = new Tangram(tangramArray.getJSONObject(index), lang);
				return latestTangram;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}


		return null;

	}

}
