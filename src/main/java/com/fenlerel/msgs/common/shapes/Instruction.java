/*
 * Parses one text line into an instruction type and its float parameters: the text before the
 * first tab names an InstructionType, and the text after it holds space-separated numbers.
 */
package com.fenlerel.msgs.common.shapes;

public class Instruction {

	private InstructionType type;
	private	float[]	params;

	public Instruction(String line) {
		String[] instructionAndParams = line.trim().split("\t");
		this.type = InstructionType.valueOf(instructionAndParams[0].trim());
		// Without a tab, params stays null. For example, "LINETO<tab>3 4" gives LINETO with {3,
		// 4}.
		if (instructionAndParams.length != 1) {
			String[] paramsStrings = instructionAndParams[1].split(" ");
			params = new float[paramsStrings.length];
			for (int i = 0; i < paramsStrings.length; i++) {
				params[i] = Float.valueOf(paramsStrings[i]);
			}
		}

	}

	public InstructionType getType() {
		return this.type;
	}

	public float[] getParams() {
		return this.params;
	}
}
