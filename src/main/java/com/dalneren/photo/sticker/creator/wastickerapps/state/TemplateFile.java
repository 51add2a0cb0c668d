/*
 * Serializable template record with a version, its layers, the banner height and a thumbnail path;
 * save writes it to a file as JSON.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.state;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class TemplateFile implements Serializable{
	public int templateVersion;
	public ArrayList<GenericLayer> layers;
	public int bannerHeight=0;

	public String thumbPath;
	/**
	 * Registers GsonGenericLayerAdapter so each GenericLayer in layers is converted through that
	 * adapter instead of Gson's default reflection, then streams the JSON straight into the file.
	 */
	public void save(String finalFile) throws IOException {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(GenericLayer.class,new GsonGenericLayerAdapter());
		Gson gson = gsonBuilder.create();
		
		FileWriter f = new FileWriter(finalFile);
		gson.toJson(this,TemplateFile.class,f);
		f.close();
	}

}
