// Stand-in for Minecraft's HoverEvent: only the members un_origin calls.
package net.minecraft.network.chat;

/**
 * Unlike Minecraft's HoverEvent, this one has no equals, so two events with the same action and
 * value compare unequal.
 */
public class HoverEvent {
    public static class Action<T> {
        public static final Action<Component> f_130831_ = new Action<>("show_text");

        private final String name;

        private Action(String name) { this.name = name; }

        @Override public String toString() { return name; }
    }

    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    @Override public String toString() { return action + ": " + value; }
}
