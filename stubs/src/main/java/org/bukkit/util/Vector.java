// Stand-in for Bukkit's Vector: a direction in space.
package org.bukkit.util;

public class Vector {

	private double x, y, z;

	public Vector(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector subtract(Vector other) {
		x -= other.x;
		y -= other.y;
		z -= other.z;
		return this;
	}

	public Vector normalize() {
		double length = Math.sqrt(x * x + y * y + z * z);
		x /= length;
		y /= length;
		z /= length;
		return this;
	}

	@Override
	public String toString() {
		// Prints (x, y, z), unlike Bukkit's Vector, which joins the parts with bare commas.
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
