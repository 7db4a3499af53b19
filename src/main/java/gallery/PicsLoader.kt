package gallery

import androidx.fragment.app.FragmentActivity
import app.billing.AppPrefs
import app.photos.AddPhotoItem
import app.photos.PhotoFullItem
import com.xwray.groupie.Item
import com.xwray.groupie.Section
import java.io.File

/**
 * The photos tab of the pictures screen: the user's saved photos, the files under filesDir whose
 * names myFilesList holds (", "-separated), each as a card that opens the preview, likes it into
 * the favorites, or deletes it; the "Add photo" card comes first.
 */
class PicsLoader(
    private val activity: FragmentActivity,
    private val section: Section,
    private val itemWidth: Float,
    private val spanCount: Int
) {
    private val preferences: AppPrefs = AppPrefs.Companion.getPrefs(activity.applicationContext)
    private var shownItems = listOf<Item<*>>()

    fun load() {
        shownItems = listOf(AddPhotoItem(activity, itemWidth, spanCount)) + savedNames().map { name ->
            PhotoFullItem(activity, itemWidth, spanCount, name, preferences) { delete(name) }
        }
        section.clear()
        section.addAll(shownItems)
    }

    /**
     * Back on the screen, the photos are listed again if the tab still shows them: a photo may have
     * been added, liked or deleted meanwhile.
     */
    fun onScreenShown() {
        if (section.itemCount > 0 && section.getItem(0) === shownItems.firstOrNull()) load()
    }

    private fun savedNames() = preferences.myFilesListPref.value.split(", ").filter { it.isNotBlank() }

    private fun delete(name: String) {
        File(activity.filesDir, name).delete()
        preferences.myFilesListPref.value = savedNames().filter { it != name }.joinToString(", ")
        load()
    }
}
