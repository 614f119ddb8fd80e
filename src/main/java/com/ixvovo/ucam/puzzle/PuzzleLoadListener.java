package com.ixvovo.ucam.puzzle;

/**
 * Told when a PuzzleView has decoded and added its pictures.
 */
public interface PuzzleLoadListener {
    /**
     * @param view the view now initialized
     * @param loaded how many of the pictures could be decoded
     */
    void onPuzzleLoaded(PuzzleView view, int loaded);
}
