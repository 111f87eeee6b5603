/* Stand-in: Lombok's @Generated under its short name: a marker that nothing reads. */
package e;

public @interface j {
}
