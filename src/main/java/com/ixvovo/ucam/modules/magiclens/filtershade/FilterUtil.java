/*
 * Picks the FilterShader subclass for a lens by testing its lower-cased name against fixed
 * prefixes, exact names and suffixes, in order, and falls back to a plain FilterShader.
 * createShader then throws away any shader whose GL program failed to build, recycling it first,
 * and sets the attribute names on the rest.
 */
package com.ixvovo.ucam.modules.magiclens.filtershade;

import java.util.Locale;

/**
 * Builds the shader object of a lens from its name (the shader file name after its last "_",
 * e.g. "thin", "instagram3", "makeupinstagram0", "sceneauto", "001").
 */
public class FilterUtil {

    /**
     * Returns null when the program cannot be built.
     */
    public static FilterShader createShader(String vsString, String fsString, String positionName,
            String texCoordName, String lensName, String shaderName) {
        // newShader returns an object on every branch, so a program of 0 is the only failure
        // checked here.
        FilterShader shader = newShader(vsString, fsString, lensName, shaderName);
        if (shader.getProgram() == 0) {
            // Recycling frees any shader that did compile before the program failed.
            shader.recycle();
            return null;
        }
        shader.setAttributeNames(positionName, texCoordName);
        return shader;
    }

    static FilterShader newShader(String vs, String fs, String lensName, String shaderName) {
        // Lower-casing with Locale.US makes "INSTAGRAM3" match whatever the device language is. A
        // null name becomes empty, passes none of the tests, and gets the plain shader.
        String name = lensName == null ? "" : lensName.toLowerCase(Locale.US);
        // The makeup names come first: "makeupinstagram0" is a makeup lens, and InstagramFilter
        // would fail on its name.
        if (name.startsWith("makeup2")) {
            return new Makeup2Filter(vs, fs, shaderName);
        } else if (name.startsWith("makeup")) {
            return new MakeupFilter(vs, fs, shaderName);
        } else if (name.matches("instagram\\d")) {
            return new InstagramFilter(vs, fs, name, shaderName);
        } else if (name.equals("thin") || name.equals("fat")) {
            return new ThinFilter(vs, fs, name, shaderName);
        } else if (name.equals("swirl")) {
            return new SwirlFilter(vs, fs, name, shaderName);
        } else if (name.equals("water")) {
            return new WaterFilter(vs, fs, name, shaderName);
        } else if (name.equals("wave")) {
            return new WaveFilter(vs, fs, name, shaderName);
        } else if (name.equals("kaleidoscope")) {
            return new KaleidoscopeFilter(vs, fs, name, shaderName);
        } else if (name.equals("nightvision")) {
            return new NightVisionFilter(vs, fs, name, shaderName);
        } else if (name.equals("singlecolor")) {
            return new SingleColorFilter(vs, fs, name, shaderName);
        } else if (name.equals("circleblur")) {
            return new CircleBlurFilter(vs, fs, name, shaderName);
        } else if (name.equals("rectblur")) {
            return new RectBlurFilter(vs, fs, name, shaderName);
        } else if (name.equals("manga")) {
            return new MangaFilter(vs, fs, name, shaderName);
        } else if (name.startsWith("scene")) {
            return new SceneFilter(vs, fs, shaderName);
        } else if (name.startsWith("skin")) {
            return new SkinMaskFilter(vs, fs, shaderName);
        } else if (name.startsWith("mirror")) {
            return new FrontCameraImageFilter(vs, fs, name, shaderName);
        } else if (name.endsWith("mosaic") || name.equals("dot") || name.endsWith("sketch")
                || name.startsWith("pencil") || name.equals("colorpencil") || name.equals("crayon")
                || name.equals("engraving")) {
            return new ImageSizeFilter(vs, fs, name, shaderName);
        }
        // Names that pass no test, such as "001", get a plain FilterShader whose setShaderParam
        // sets nothing.
        return new FilterShader(vs, fs, shaderName);
    }
}
