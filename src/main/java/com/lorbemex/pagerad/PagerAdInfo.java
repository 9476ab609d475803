package com.lorbemex.pagerad;

import com.lorbemex.moreapp.Application;

import java.util.ArrayList;

/**
 * A loaded pager ad: the size of its pages and the apps to show in them.
 */
public class PagerAdInfo {

	private int width;
	private int height;
	private ArrayList<Application> apps;

	public PagerAdInfo(int width, int height, ArrayList<Application> apps) {
		this.width = width;
		this.height = height;
		this.apps = apps;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public ArrayList<Application> getApps() {
		return apps;
	}
}
