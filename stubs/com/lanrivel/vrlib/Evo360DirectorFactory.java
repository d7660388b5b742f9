// Stand-in for the VR renderer's director factory (com.lanrivel.vrlib), which no registry serves.
package com.lanrivel.vrlib;

public abstract class Evo360DirectorFactory {
    public abstract Evo360Director createDirector(int index);
}
