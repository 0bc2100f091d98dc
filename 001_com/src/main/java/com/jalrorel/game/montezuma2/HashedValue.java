package com.jalrorel.game.montezuma2;

public class HashedValue {
    final EditTextField owner;
    private Object handler = null;
    String name = null;
    private Object argument = null;

    HashedValue(EditTextField owner,
                Object handlerInterface, Object arg, String name) {
        this.owner = owner;
        this.handler = handlerInterface;
        this.argument = arg;
        this.name = name;
    }

    /**
     * handler must be a ChecksumText, or a ClassCastException is thrown. The array order matches
     * what computeChecksum reads.
     */
    public String computeValue() {
        return (String)((ChecksumText)handler).computeChecksum(new Object[]{"", name, argument});
    }
}
