// Stand-in for Architectury's EventBuses: only the members un_origin calls.
package dev.architectury.platform.forge;

public class EventBuses {}
