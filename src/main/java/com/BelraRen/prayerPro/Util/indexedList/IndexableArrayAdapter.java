/*
 * Scans the names once in the constructor, recording each new first letter together with the row
 * where it first appears. The SectionIndexer methods then answer from those two parallel lists.
 */
package com.BelraRen.prayerPro.Util.indexedList;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;

/**
 * An ArrayAdapter of names, already sorted, whose sections are the names' first letters (a leading
 * space skipped). IndexableListView's SectionIndexOverlay draws them and jumps to their first rows.
 */
public class IndexableArrayAdapter extends ArrayAdapter<String> implements SectionIndexer {
	private final List<String> sections = new ArrayList<String>();
	private final List<Integer> firstPositions = new ArrayList<Integer>();

	public IndexableArrayAdapter(Context context, int resource, List<String> names) {
		super(context, resource, names);
		for (int i = 0; i < names.size(); i++) {
			String letter = firstLetter(names.get(i));
			// Only a letter's first row is kept; Amman, Aswan and Baghdad give sections A and B at
			// rows 0 and 2.
			if (!sections.contains(letter)) {
				sections.add(letter);
				firstPositions.add(i);
			}
		}
	}

	private static String firstLetter(String name) {
		// The comparison is case-sensitive, and each name needs at least one non-blank character.
		return name.trim().substring(0, 1);
	}

	@Override
	public Object[] getSections() {
		return sections.toArray(new String[0]);
	}

	@Override
	public int getPositionForSection(int section) {
		return firstPositions.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return sections.indexOf(firstLetter(getItem(position)));
	}
}
