package com.caldavel.boards.common.model;

import java.util.List;

/** One page of search results. */
public class TypeAheadPage {

	private List<TypeAheadEntry> entries;
	private int page;
	/**
	 * The requested page size, not the number of entries this page holds.
	 */
	private int ps;
	/**
	 * BoardService always passes -1 here because it does not count hits.
	 */
	private int total;

	/**
	 * @param page the page number, from 1
	 * @param ps the page size
	 * @param total the number of hits, -1 when unknown
	 */
	public TypeAheadPage(List<TypeAheadEntry> entries, int page, int ps, int total) {
		this.entries = entries;
		this.page = page;
		this.ps = ps;
		this.total = total;
	}

	public List<TypeAheadEntry> getEntries() {
		return entries;
	}

	public int getPage() {
		return page;
	}

	public int getPs() {
		return ps;
	}

	public int getTotal() {
		return total;
	}

	@Override
	public String toString() {
		return "TypeAheadPage [page=" + page + ", ps=" + ps + ", total=" + total + ", entries=" + entries + "]";
	}
}
