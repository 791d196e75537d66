// Stand-in for achartengine's PointStyle enum.
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE
}
