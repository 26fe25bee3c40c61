// Stand-in for Palladium's DataContext: only the members un_origin calls.
package net.threetag.palladium.util.context;

public class DataContext {}
