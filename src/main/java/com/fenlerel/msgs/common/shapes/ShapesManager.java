/*
 * Loads shapes from a raw Android resource. readRaw collects lines up to the first blank one.
 * parse then splits them into shapes: a line that parses as an integer starts a new shape id, and
 * every other line becomes an Instruction.
 */
package com.fenlerel.msgs.common.shapes;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ShapesManager {
	private List<Shape> shapes = new ArrayList<Shape>();

	public List<Shape> getShapes() {
		return shapes;
	}

	public ShapesManager(Context context, int resourceid) {
		List<String>	lines = readRaw(context, resourceid);
		parse(lines);
	}

	private void parse(List<String> lines) {
		List<Instruction> instructions = new ArrayList<Instruction>();
		// Instructions before any id line belong to id 0. An id line followed directly by another
		// id produces no shape.
		int currentID = 0;
		for (String line : lines) {
			Integer id = getId(line);
			if (id != null) {
				if (!instructions.isEmpty()) {
					shapes.add(new Shape(currentID, instructions));
				}
				instructions.clear();
				currentID = id;
			} else {
				instructions.add(new Instruction(line));
			}
		}
		if (!instructions.isEmpty()) {
			shapes.add(new Shape(currentID, instructions));
		}
	}

	private Integer getId(String line) {
		Integer id = null;
		try {
			// Integer.valueOf does not trim, so a padded number is handed to Instruction instead.
			id = Integer.valueOf(line);
		} catch (NumberFormatException exception) {
		}
		return id;
	}

	private List<String> readRaw(Context context, int resourceid) {
		try {
			List<String> lines = new ArrayList<String>();
			InputStream raw = context.getResources().openRawResource(resourceid);
			BufferedReader reader = new BufferedReader(new InputStreamReader(raw));
			while (true) {
				String line = reader.readLine();
				// Reading stops at end of input or at the first blank or whitespace-only line;
				// anything after it is ignored.
				if (line == null || line.trim().length() == 0)
					break;
				lines.add(line);
			}
			return lines;
		} catch (Throwable exception) {
			// Any read failure, including a missing resource, is rethrown unchecked.
			throw new RuntimeException(exception);
		}
	}
}
