/*
 * Serializable bean of per-board display settings: colour labels, selected colours, a node id, a
 * link string, a theme number and a nullable mAny flag. The constructor reads the default theme
 * from application properties through PropertiesManager, so those properties must be loadable
 * before any instance is created. The other fields stay null until set.
 */
package com.caldavel.boards.common.model;

import com.caldavel.boards.properties.PropertiesManager;

import java.io.Serializable;
import java.util.List;

public class BoardsMeta implements Serializable
{
	private static final long serialVersionUID = 1L;
	private List<ColorLabel> lbls;
	private List<Integer> colors;
	private String nid;	//The ID value of the selected node
	private String lnkBd;
	private Integer theme;
	private Boolean mAny;
	
	public BoardsMeta()
	{
		//set the default theme from properties. 
		String theme = PropertiesManager.getAppProperties().getProperty("defaultThemeId", "1");
		
		// The property falls back to 1 when absent. A non-numeric value makes Integer.parseInt
		// throw NumberFormatException, which makes the constructor fail.
		setTheme(Integer.parseInt(theme));
	}

	public List<ColorLabel> getLbls() {
		return lbls;
	}

	public void setLbls(List<ColorLabel> colorLabels) {
		this.lbls = colorLabels;
	}

	public List<Integer> getColors() {
		return colors;
	}

	public void setColors(List<Integer> selectedColors) {
		this.colors = selectedColors;
	}

	public void setNid(String nodeId) {
		this.nid = nodeId;
	}

	public String getNid() {
		return nid;
	}
	
	public String getLnkBd() {
		return lnkBd;
	}
	
	public void setLnkBd(String lnkBd) {
		this.lnkBd = lnkBd;
	}

	public Integer getTheme() {
		return theme;
	}

	public void setTheme(Integer theme) {
		this.theme = theme;
	}

	public void setmAny(Boolean mAny) {
		this.mAny = mAny;
	}

	public Boolean getmAny() {
		return mAny;
	}
	
	/**
	 * The mAny flag is not included in this output.
	 */
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("BoardsMeta [lbls=");
		builder.append(lbls);
		builder.append(", colors=");
		builder.append(colors);
		builder.append(", nid=");
		builder.append(nid);
		builder.append(", lnkBd=");
		builder.append(lnkBd);
		builder.append(", theme=");
		builder.append(theme);
		builder.append("]");
		
		return builder.toString();
	}
}
