// Stand-in for the Unlekker library's STL writer: a raw renderer that keeps the triangles drawn
// between beginRaw() and endRaw() and writes them as a binary STL file.
package unlekker.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import processing.core.PGraphics;
import processing.core.PVector;

public class STL extends PGraphics {

	ArrayList<PVector> corners = new ArrayList<PVector>();

	public boolean is3D() {
		return true;
	}

	// Lines and points are no part of a solid.
	public void vertex(float x, float y, float z) {
		if (shape == TRIANGLES) corners.add(new PVector(x, y, z));
	}

	// 80 header bytes, the triangle count, then per triangle its normal, its three vertices
	// and an attribute byte count of 0, all little-endian.
	public void endDraw() {
		int n = corners.size()/3;
		ByteBuffer b = ByteBuffer.allocate(84+50*n).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(80, n).position(84);
		for (int i = 0; i < 3*n; i += 3) {
			PVector a = corners.get(i);
			PVector normal = PVector.sub(corners.get(i+1), a).cross(PVector.sub(corners.get(i+2), a)).normalize();
			for (PVector v : new PVector[] { normal, a, corners.get(i+1), corners.get(i+2) })
				b.putFloat(v.x).putFloat(v.y).putFloat(v.z);
			b.putShort((short)0);
		}
		parent.saveBytes(path, b.array());
	}
}
