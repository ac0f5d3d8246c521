/*
 * Grid coordinates of a project section, kept non-negative. fileName turns (1,0,2) into
 * section_1_0_2.dat.
 */
package com.valvoza.beeworkforce.item;

public record BlueprintProjectSectionKey(
		int sectionX,
		int sectionY,
		int sectionZ
) {
	public BlueprintProjectSectionKey {
		if (sectionX < 0 || sectionY < 0 || sectionZ < 0) {
			throw new IllegalArgumentException("Section coordinates must be non-negative");
		}
	}

	public String fileName() {
		return "section_" + sectionX + "_" + sectionY + "_" + sectionZ + ".dat";
	}
}
