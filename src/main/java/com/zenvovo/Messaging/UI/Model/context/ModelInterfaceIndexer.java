/*
 * Answers Android SectionIndexer queries from section start positions and titles read from the
 * Python context, returning 0 or null whenever the owning model reports no sections.
 */
package com.zenvovo.Messaging.UI.Model.context;

import android.widget.SectionIndexer;

import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.UI.Model.ModelInterface;

public class ModelInterfaceIndexer implements SectionIndexer {
	private Object[] _sectionMarkers;
	private Object[] _sectionTitles;
	private ModelInterface _modelInterface;
	private Object _pythonContext;

	public ModelInterfaceIndexer(ModelInterface modelInterface, Object pythonContext) {
		_modelInterface = modelInterface;
		_pythonContext = pythonContext;
	}

	public boolean generateSections(Object pythonContext) {
		_pythonContext = pythonContext;

		// Arrays are fetched only when sections are enabled and a context exists; otherwise
		// earlier arrays are kept, and the result is true only when both are non-empty.
		if (_modelInterface.hasSections() && _pythonContext != null) {
			_sectionMarkers = (Object[]) PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes(_pythonContext, null, "Start_Of_Sections");
			_sectionTitles = (Object[]) PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes(_pythonContext, null, "Sections");
		}

		if (_sectionMarkers != null && _sectionTitles != null && _sectionMarkers.length > 0 && _sectionTitles.length > 0)
			return true;

		return false;
	}

	@Override
	public int getPositionForSection(int section) {
		if (!_modelInterface.hasSections() || ((_sectionMarkers == null || _sectionMarkers.length == 0) && !generateSections(_pythonContext))) return 0;

		// Sections past the end clamp to the last marker; e.g. markers [0, 12, 30] and section 5
		// give 30.
		return (int) _sectionMarkers[section >= _sectionMarkers.length ? _sectionMarkers.length - 1 : section];
	}

	@Override
	public int getSectionForPosition(int position) {
		if (!_modelInterface.hasSections() || ((_sectionMarkers == null || _sectionMarkers.length == 0) && !generateSections(_pythonContext))) return 0;

		return _hit(0, _sectionMarkers.length - 1, position);
	}

	@Override
	public Object[] getSections() {
		if (!_modelInterface.hasSections()) return null;

		return _sectionTitles;
	}

	/**
	 * Binary search for the last marker not above targetIndex. With [0, 12, 30], position 20
	 * passes midpoint 1 (20 >= 12), then 20 < 30 gives section 1. Positions below the first marker
	 * give 0.
	 */
	private int _hit(int minVal, int maxVal, int targetIndex) {
		if (maxVal <= minVal + 1) return targetIndex < (int) _sectionMarkers[maxVal] ? minVal : maxVal;
		else {
			int midPoint = (minVal + maxVal) >> 1;
			if (targetIndex >= (int) _sectionMarkers[midPoint]) return _hit(midPoint, maxVal, targetIndex);
			else return _hit(minVal, midPoint, targetIndex);
		}
	}
}
