package app.com.studentsandtutors.listeners;

public interface FragmentInteractionListener {

    /**
     * Lets a list fragment report a selected tag and position.
     */
    void onListFragmentInteraction(String tag, int position);
}
