/*
 * Sample structure text in the JSON form the loader reads, kept as a constant. It holds a
 * two-entry palette, a default placement at [0, 64, 0] and one region whose blocks name palette
 * entries by index. Six planks cover a 3 by 2 footprint at Y 0, with a torch above the middle of
 * the far row at [1, 1, 1].
 */
package com.fendeto.core.client;

public final class HoloFileTemplates {
    public static final String SIMPLE_PLATFORM = """
            {
              "format": "fendeto.structure.v1",
              "name": "Simple Platform",
              "palette": [
                "minecraft:oak_planks",
                "minecraft:torch"
              ],
              "placement": [0, 64, 0],
              "regions": [
                {
                  "name": "base",
                  "origin": [0, 0, 0],
                  "blocks": [
                    { "pos": [0, 0, 0], "palette": 0 },
                    { "pos": [1, 0, 0], "palette": 0 },
                    { "pos": [2, 0, 0], "palette": 0 },
                    { "pos": [0, 0, 1], "palette": 0 },
                    { "pos": [1, 0, 1], "palette": 0 },
                    { "pos": [2, 0, 1], "palette": 0 },
                    { "pos": [1, 1, 1], "palette": 1 }
                  ]
                }
              ]
            }
            """;

    private HoloFileTemplates() {
    }
}
