package net.syvotro.infinityAssets.content;

/** A custom sound definition. */
public record SoundDef(String namespace, String name, String path, String subtitle,
                       boolean stream, Double volume, Double pitch, Integer attenuationDistance) {}
