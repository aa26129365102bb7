/*
 * Fills one LinearLayout twice. First it holds a row for each board type; once a board is tapped,
 * it holds a row for each display level of that board. Every row is built by addRow, which takes
 * the action to run on click, so each stage supplies only its data and its callback.
 */
package com.selrivio.puzzle.numpuz.view.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.base.BaseActivity
import com.selrivio.puzzle.numpuz.R
import com.selrivio.puzzle.numpuz.model.BoardType
import com.selrivio.puzzle.numpuz.model.DifficultyLevel

/**
 * Board choice, then level choice; the chosen pair becomes the selection and the game opens on
 * it.
 */
class DifficultySelectionActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_difficulty_selection)
        val rows = findViewById<LinearLayout>(R.id.llSelectionRows)
        for (board in BoardType.boardTypes()) {
            addRow(rows, board.modeIcon(), board.boardName(), board.categoryDetails(), board.modeTextColor()) {
                showLevels(rows, board)
            }
        }
    }

    private fun showLevels(rows: LinearLayout, board: BoardType) {
        // The board rows are removed, so the container then holds only level rows.
        rows.removeAllViews()
        for (level in DifficultyLevel.displayLevels()) {
            addRow(rows, level.levelImage(), level.levelName(), level.levelDescription(), level.textColor()) {
                // Both are stored before the game activity starts, and finish() then takes this
                // chooser off the back stack.
                BoardType.setSelectedBoard(board)
                board.setDisplayLevel(level)
                startActivity(Intent(this, PuzzleGamePlayActivity::class.java))
                finish()
            }
        }
    }

    private fun addRow(rows: LinearLayout, icon: Int, name: String, details: String, color: Int, onChoose: () -> Unit) {
        // Inflated with rows as parent but not attached, so layout params come from the container
        // and addView below attaches the row exactly once.
        val row = layoutInflater.inflate(R.layout.difficulty_row, rows, false)
        row.findViewById<ImageView>(R.id.ivRowIcon).setImageResource(icon)
        row.findViewById<TextView>(R.id.tvRowName).text = name
        // color is a color resource id and is resolved through resources; icon is a drawable
        // resource id.
        row.findViewById<TextView>(R.id.tvRowName).setTextColor(resources.getColor(color))
        row.findViewById<TextView>(R.id.tvRowDetails).text = details
        row.setOnClickListener { onChoose() }
        rows.addView(row)
    }
}
