package com.amazon.yj.footnote.grouping;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.yj.footnote.constants.FootnoteConstants;
import com.amazon.yj.footnote.constants.FootnoteConstants.ContainerType;
import com.amazon.yj.footnote.constants.FootnoteConstants.NoteType;
import com.amazon.yj.o.footnote.FootnoteUtils;
import com.amazon.yj.o.notes.Footnote;
import com.amazon.yj.o.notes.NoteLink;
import com.amazon.yj.o.notes.TextRange;
import com.amazon.yj.section.SectionList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.Validate;

public class NoteGrouper {
	private enum GroupDecision {
		True, Nuetral, False
	};
	
	/**
	 * groupIndexes.get(i) holds positions in groupNotes.get(i) at which notes start; both lists
	 * are indexed by section.
	 */
	private final ArrayList<ArrayList<Integer>> groupIndexes;
	private final ArrayList<ArrayList<NoteLink>> groupNotes;
	
	/** Note ref -> note in notes array.  */
	private final HashMap<Container2, Integer> noteIndexByRef = new HashMap<Container2, Integer>();
	
	/** List of notes. */
	private final List<Footnote> notes;
	
	/** Non-note containers that are potentially associated with notes. */
	private final HashSet<Container2> excluded; 

	/**
	 * Instantiates a new note grouper.
	 *
	 * @param sectionList the section list
	 * @param notes the notes
	 * @param excluded the list of potential footnote containers
	 */
	public NoteGrouper(SectionList sectionList, List<Footnote> notes, HashSet<Container2> excluded) {
		// Each note must have exactly one body item here; that item is the key used to find the
		// note by its ref.
		this.groupIndexes = sectionList.getNoteIndices();
		this.groupNotes = sectionList.getSections();
		this.notes = notes;
		this.excluded = excluded;

		// Create a conversion from note refs to an index in the notes array
		for (int i = 0; i < notes.size(); i++) {
		    Footnote note = notes.get(i);
			List<Container2> items = note.getBody().getItems();
			Validate.isTrue(items.size() == 1);
			noteIndexByRef.put(items.get(0), i);
		}
	}
	
	/**
	 * Adds the nodes in the list to the note provided.
	 *
	 * @param nodes the nodes
	 * @param note the note
	 */
	private void addNodesToNote(ArrayList<Container2> nodes, Footnote note) { 
		TextRange body = note.getBody();
		for (Container2 n : nodes) {
			body.addItem(n);
		}
	}
	
	/**
	 * Reads down the section list until a group should be broken. Groups are consecutive notes
	 * or notes and footnote contents with no useful content between them.
	 *
	 * @param list the notes list
	 * @param startIndex the start index
	 * @param ref the ref
	 */
	private void groupFrom(ArrayList<NoteLink> list, int startIndex, NoteLink ref) {
		// Walks forward from a note, collecting plain text containers, and attaches them to the
		// note when the total length stays below MAX_CHAPTER_LENGTH.
		int currentLength = ref.getLength();
		Footnote currentNote = notes.get(noteIndexByRef.get(ref.getNote()));
		// EPUB3 semantic notes keep their type and body untouched.
		if(currentNote.isEpub3Semantics()) {
			return;
		}

		// A note that is the last entry in its list becomes a chapter note with nothing to
		// collect.
		if(startIndex == list.size() - 1) {
			currentNote.setPlacement(NoteType.CHAPTER_NOTE);
		}
		
		ArrayList<Container2> nodes = new ArrayList<Container2>();
		for (int i = startIndex + 1; i < list.size(); i++) {
			NoteLink currentRef = list.get(i);
			switch (currentRef.getType()) {
			case NOTE_CONTAINER:
				Container2 rootContainer = currentRef.getNote();
				Validate.isTrue(noteIndexByRef.containsKey(rootContainer)); // refers to an actual footnote
				Footnote next = notes.get(noteIndexByRef.get(rootContainer));

				// The next note ends the group; collected nodes attach only when the length limit
				// holds.
				if (currentLength < FootnoteConstants.MAX_CHAPTER_LENGTH) {
					currentNote.setPlacement(NoteType.CHAPTER_NOTE);
					// add any collected nodes
					addNodesToNote(nodes, currentNote);
				}
				break;
			case CONTENT_LIST: // break (do nothing)
			case VISUALLY_IMPACTING_NON_TXT_CONTAINER:
			case SEC_CONTAINER: // break
			case BOX_CONTAINER:
				break;
			case TXT_CONTAINER:
				Container2 c = currentRef.getNote();
				if (excluded.contains(c)) {
					// Text known to be body content stops grouping without attaching the collected
					// nodes.
					return; // this is actual body content.
				}
				if (((ScrollableContainer) c).isScrollable()) {
					return;
				}
				// Text inside an existing note is skipped so it is not attached twice.
				if (!FootnoteUtils.hasAncestorIn(c, noteIndexByRef)){
					nodes.add(c);
					currentLength += currentRef.getLength();
				}
				break;
			case NONE: break;
			default:
				Validate.isTrue(false);
			}

			// Content lists and box containers are passed over; any other type besides text ends
			// the loop.
			if (((currentRef.getType() != ContainerType.CONTENT_LIST) && 
					(currentRef.getType() != ContainerType.BOX_CONTAINER))) {
				// anything other than text ends the group
				if ((currentRef.getType() != ContainerType.TXT_CONTAINER)) {
					break;
				}
				// add the last text run if not too long
				if (i == list.size() - 1) {
					if (currentLength < FootnoteConstants.MAX_CHAPTER_LENGTH) {
						currentNote.setPlacement(NoteType.CHAPTER_NOTE);
						addNodesToNote(nodes, currentNote);
					}
				}
			}
		} // for each ref
		return;
	}
	
	/**
	 * Process and try to group the notes from one list
	 *
	 * @param list the list
	 * @param indexes A list of the indexes of the notes that need grouping
	 */
	private void processGroup(ArrayList<NoteLink> list, ArrayList<Integer> indexes) {

		// Work from the end of the list
		for (int i = indexes.size() - 1; i >= 0; i--) {
			int startIndex = indexes.get(i);
			NoteLink ref = list.get(startIndex);
			Validate.isTrue(noteIndexByRef.containsKey(ref.getNote())); 

			groupFrom(list, startIndex, ref);
		}
	}
	
	private void processAllGroups() {
		// process all groups
		GroupDecision decision = GroupDecision.Nuetral;

		/* Walk list of groups */
		for (int i = groupIndexes.size() - 1; i >= 0; i--) {

			ArrayList<Integer> indexGroup = groupIndexes.get(i);
			if (indexGroup.size() > 0) {
				processGroup(groupNotes.get(i), indexGroup);
				// Only groups past the midpoint are candidates. Once a group is rejected, no
				// earlier group is tried; after a success each further candidate is still tested.
				if ((i <= FootnoteConstants.MIDPOINT_RATIO * groupIndexes.size()) || decision == GroupDecision.False) {
					continue;
				}
				// Unless already decided against, decide whether
				// to convert to end notes
				if (convertToEndNotes(i)) {
					decision = GroupDecision.True;
				} else {
					decision = GroupDecision.False;
				}
			}
		}
	}

	
	/**
	 * Converts all notes in the group to end notes. This is based on the
	 * group's first note being near the start of its section with little
	 * text before it.
	 *
	 * @param groupIndex the group index
	 * @return true if group is converted to end notes
	 */
	private boolean convertToEndNotes (int groupIndex) {
		ArrayList<Integer> indexes = groupIndexes.get(groupIndex);
		ArrayList<NoteLink> notesList = groupNotes.get(groupIndex);
		
		// Empty index groups never reach this point because processAllGroups skips them.
		int firstIndex = indexes.get(0);
		NoteLink firstRef = notesList.get(firstIndex);
		Footnote firstNote = notes.get(noteIndexByRef.get(firstRef.getNote()));

		// Only chapter notes that are not epub3 notes may be converted
		if ((firstNote.getPlacement() != NoteType.CHAPTER_NOTE) || firstNote.isEpub3Semantics()) {
			return false; // Never convert
		}
		
		if (firstIndex > FootnoteConstants.MAX_GROUP_INDEX) {
			return false;
		}
		
		// Sum text length in full node up to first index. Should not exceed MAX_GROUP_LENGTH
		int textLength = 0; 
		// Sums the lengths of the entries before the first note, e.g. entries of 40 and 70 give
		// 110, which exceeds 100 and blocks conversion.
		for (int i = 0; i < firstIndex; i++) {
			NoteLink link = notesList.get(i);
			textLength += link.getLength();
		}			
		if (textLength > FootnoteConstants.MAX_GROUP_LENGTH) {
			return false;
		}
		
		/* Make all of the notes end notes */
		for (int i = 0; i < indexes.size(); i++) {
			NoteLink link =notesList.get(indexes.get(i));
			Footnote note = notes.get(noteIndexByRef.get(link.getNote()));
			
			// Not safe to make this conversion if any are epub3 footnotes
			if (note.isEpub3Semantics()) {
				return false;
			}
			note.setPlacement(NoteType.END_NOTE);
		}
		
		return true;
	}
	
	/**
	 * Applies groupings to notes based on the sectionList order and returns
	 * grouped notes.
	 *
	 * @return the list
	 */
	public List<Footnote> applyGrouping() {
		processAllGroups();
		return notes;
	}
}
