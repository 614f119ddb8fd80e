/*
 * Compares phase wrappers by length; for example, lhs 3 and rhs 7 yield 4, so the length-7 phase
 * sorts first.
 */
package com.ixvovo.ucam;

import com.ixvovo.ucam.settings.ui.PhaseWrapper;

import java.util.Comparator;

/**
 * Orders phases by descending length.
 */
public class PhaseWrapperComparator implements Comparator<PhaseWrapper>{
	
	@Override
	public int compare(PhaseWrapper lhs, PhaseWrapper rhs) {
		return rhs.getLength() - lhs.getLength();
	}
}
