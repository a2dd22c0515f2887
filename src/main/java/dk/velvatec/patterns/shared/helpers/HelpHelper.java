/*
 * Builds the help text for each screen of the app as styled CharSequence values. Every public
 * method starts a SpannableStringBuilder from a lead string resource through getBuilder. Most then
 * add the shared "available actions" paragraph with appendString and one entry per action with
 * appendText(getActionText(...)); each entry is an italic action name above its description. Which
 * strings are used depends on whether the ControllerMode is editable, on whether a model list is
 * empty, and, on the list screens, on the Settings sort order or the pattern filter state. All
 * text is read through SharedApplication's context, so that context must be available whenever a
 * method runs.
 */
package dk.velvatec.patterns.shared.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.enums.ControllerMode;
import dk.velvatec.patterns.shared.enums.SortOrder;
import dk.velvatec.patterns.shared.model.Category;
import dk.velvatec.patterns.shared.model.Pattern;
import dk.velvatec.patterns.shared.model.PatternFabric;
import dk.velvatec.patterns.shared.model.Settings;
import dk.velvatec.patterns.shared.model.Thumbnail;
import dk.velvatec.patterns.shared.model.Yarn;

import java.util.ArrayList;

public class HelpHelper {
	
	/**
	 * Starts a fresh builder with the lead paragraph. Context.getText returns a CharSequence, so
	 * any styling stored in the resource is kept.
	 */
	private static SpannableStringBuilder getBuilder(int messageKey) {
		SpannableStringBuilder stringBuilder =  new SpannableStringBuilder();
		stringBuilder.append(SharedApplication.getContext().getText(messageKey));
		
		return stringBuilder;
	}
	
	/**
	 * Puts a blank line before each later paragraph. It is meant for a builder that getBuilder has
	 * already started, so the text never begins with empty lines.
	 */
	private static void appendString(SpannableStringBuilder stringBuilder, int messageKey) {
		stringBuilder.append("\n\n");
		stringBuilder.append(SharedApplication.getContext().getText(messageKey));
	}
	
	/**
	 * Uses the same blank-line separator as appendString, but for text that is already built, such
	 * as getActionText output, whose italic span comes along with it.
	 */
	private static void appendText(SpannableStringBuilder stringBuilder, CharSequence message) {
		stringBuilder.append("\n\n");
		stringBuilder.append(message);
	}
	
	/**
	 * Returns the action name in italics, a single line break, then the description with no style.
	 * The italic span covers the header from index 0 to its full length, so only the name is
	 * slanted.
	 */
	private static CharSequence getActionText(int headerKey, int descriptionKey) {
		Context context = SharedApplication.getContext();		
		SpannableStringBuilder stringBuilder =  new SpannableStringBuilder();
		SpannableString header = new SpannableString(context.getText(headerKey));
		header.setSpan(new StyleSpan(Typeface.ITALIC), 0, header.length(), 0);
		
		stringBuilder.append(header);
		stringBuilder.append("\n");
		stringBuilder.append(context.getText(descriptionKey));
		
		return stringBuilder;
	}
	
	/**
	 * In edit mode this lists cancel, done and delete, with the general cancel and done
	 * descriptions. Otherwise it lists search, add, edit and sort.
	 */
	public static CharSequence getHelpMessageForCategoryList(ControllerMode controllerMode) {
		SpannableStringBuilder stringBuilder;
		if(controllerMode.isEditable()) {
			stringBuilder = getBuilder(R.string.help_category_list_edit);
			
			appendString(stringBuilder, R.string.help_general_available_actions);
			
			appendText(stringBuilder, getActionText(R.string.cancel, R.string.help_general_action_cancel));
			
			appendText(stringBuilder, getActionText(R.string.done, R.string.help_general_action_done));
			
			appendText(stringBuilder, getActionText(R.string.delete, R.string.help_category_list_action_delete));
			
			// Rearrange is described only when the category sort order is UserDefined. With any
			// other order the edit-mode list stops at delete.
			if(Settings.getInstance().getCategorySortOrder() == SortOrder.UserDefined)
				appendText(stringBuilder, getActionText(R.string.rearrange, R.string.help_category_list_action_rearrange));
		} else {
			stringBuilder = getBuilder(R.string.help_category_list);
			
			appendString(stringBuilder, R.string.help_general_available_actions);
			
			appendText(stringBuilder, getActionText(R.string.search, R.string.help_category_list_action_search));
			
			appendText(stringBuilder, getActionText(R.string.add, R.string.help_category_list_action_add));
			
			appendText(stringBuilder, getActionText(R.string.edit, R.string.help_category_list_action_edit));
			
			appendText(stringBuilder, getActionText(R.string.sort, R.string.help_category_list_action_sort));
		}
		
		return stringBuilder;
	}
	
		
	/**
	 * Both modes list two actions: cancel and done when editing, edit and delete when viewing.
	 */
	public static CharSequence getHelpMessageForCategory(ControllerMode controllerMode) {
		SpannableStringBuilder stringBuilder;
		if(controllerMode.isEditable()) {
			stringBuilder = getBuilder(R.string.help_category_edit);
			
			appendString(stringBuilder, R.string.help_general_available_actions);
			
			appendText(stringBuilder, getActionText(R.string.cancel, R.string.help_general_action_cancel));
			
			appendText(stringBuilder, getActionText(R.string.done, R.string.help_general_action_done));
		} else {
			stringBuilder = getBuilder(R.string.help_category);
			
			appendString(stringBuilder, R.string.help_general_available_actions);
			
			appendText(stringBuilder, getActionText(R.string.edit, R.string.help_category_action_edit));
			
			appendText(stringBuilder, getActionText(R.string.delete, R.string.help_category_action_delete));
		}
		
		return stringBuilder;
	}
	
			
	/**
	 * Edit mode lists add picture, add PDF, delete and rearrange. View mode has no action list;
	 * the lead text alone says whether attachments exist.
	 */
	public static CharSequence getHelpMessageForCategoryAttachmentsSection(ControllerMode controllerMode, Category category) {
		SpannableStringBuilder stringBuilder;
		if(controllerMode.isEditable()) {
			stringBuilder = getBuilder(R.string.help_category_attachments_edit);
			
			appendString(stringBuilder, R.string.help_general_available_actions);
			
			appendText(stringBuilder, getActionText(R.string.add_picture, R.string.help_category_picture_action_add));
			
			appendText(stringBuilder, getActionText(R.string.add_pdf, R.string.help_category_pdf_action_add));
			
			appendText(stringBuilder, getActionText(R.string.delete, R.string.help_category_attachments_action_delete));
			
			appendText(stringBuilder, getActionText(R.string.rearrange, R.string.help_category_attachments_action_rearrange));
		} else {
			// A category is reached only on this branch. With zero thumbnails the empty text is
			// chosen, with one or more the non-empty text.
			if(category.getThumbnails().size() > 0)
				stringBuilder = getBuilder(R.string.help_category_attachments_non_empty);
			else
				stringBuilder = getBuilder(R.string.help_category_attachments_empty);
		}
		
		return stringBuilder;
	}
	
	/**
	 * Returns a single paragraph with no action entries.
	 */
	public static CharSequence getHelpMessageForImagePicker() {
		return getBuilder(R.string.help_attachment_picker);
	}
	
	/**
	 * Returns a single paragraph with no action entries, like the image picker help.
	 */
	public static CharSequence getHelpMessageForPickCategories() {
		return getBuilder(R.string.help_pick_categories);
	}
		
	/**
	 * Both modes return one paragraph and no action list; only the resource differs.
	 */
	public static CharSequence getHelpMessageForCategoryDetailsSection(ControllerMode controllerMode) {		
		if(controllerMode.isEditable())
			return getBuilder(R.string.help_category_details_edit);
		else
			return getBuilder(R.string.help_category_details);
	}
		
	/**
	 * Unlike the attachments section, both modes end with an action list: delete when editing, add
	 * when viewing.
	 */
	public static CharSequence getHelpMessageForCategorySubCategoriesSection(ControllerMode controllerMode, Category category) {
		SpannableStringBuilder stringBuilder;
		if(controllerMode.isEditable()) {
			stringBuilder = getBuilder(R.string.help_category_subcategories_edit);
				
			appendString(stringBuilder, R.string.help_general_available_actions);
				
			appendText(stringBuilder, getActionText(R.string.delete, R.string.help_category_subcategories_action_delete));
		} else {
			// The subcategory count picks the lead text. Zero gives the empty variant and one or
			// more gives the non-empty one, while the add action that follows is the same in both
			// cases.
			if(category.getSubCategories().size() > 0)
				stringBuilder = getBuilder(R.string.help_category_subcategories_non_empty);
			else
				stringBuilder = getBuilder(R.string.help_category_subcategories_empty);
			
			appendString(stringBuilder, R.string.help_general_available_actions);
			
			appendText(stringBuilder, getActionText(R.string.add, R.string.help_category_subcategories_action_add));
		}
		
		return stringBuilder;
	}
	
		
	/**
	 * Same shape as the subcategories section, with pattern strings. The category is read only in
	 * view mode, to count its patterns.
	 */
	public static CharSequence getHelpMessageForCategoryPatternsSection(ControllerMode controllerMode, Category category) {
		SpannableStringBuilder stringBuilder;
		if(controllerMode.isEditable()) {
			stringBuilder = getBuilder(R.string.help_category_patterns_edit);
			
			appendString(stringBuilder, R.string.help_general_available_actions);
			
			appendText(stringBuilder, getActionText(R.string.delete, R.string.help_category_patterns_action_delete));
		} else {
			if(category.getPatterns().size() > 0)
				stringBuilder = getBuilder(R.string.help_category_patterns_non_empty);
			else
				stringBuilder = getBuilder(R.string.help_category_patterns_empty);
			
			appendString(stringBuilder, R.string.help_general_available_actions);
			
			appendText(stringBuilder, getActionText(R.string.add, R.string.help_category_patterns_action_add));
		}
				
		return stringBuilder;
	}
	
	
	/**
	 * Edit mode lists cancel, done, delete and possibly rearrange. View mode lists search, add,
	 * edit, sort, filter and clear filter after a lead text chosen by the filter state.
	 */
	public static CharSequence getHelpMessageForPatternList(ControllerMode controllerMode) {
		SpannableStringBuilder stringBuilder;
		if(controllerMode.isEditable()) {
			stringBuilder = getBuilder(R.string.help_pattern_list_edit);
			
			appendString(stringBuilder, R.string.help_general_available_actions);
			
			appendText(stringBuilder, getActionText(R.string.cancel, R.string.help_general_action_cancel));
			
			appendText(stringBuilder, getActionText(R.string.done, R.string.help_general_action_done));
			
			appendText(stringBuilder, getActionText(R.string.delete, R.string.help_pattern_list_action_delete));
			
			// Rearrange needs both a UserDefined pattern sort order and no active filter from
			// PatternFilterHelper. If either fails, the edit-mode list ends at delete.
			if(Settings.getInstance().getPatternSortOrder() == SortOrder.UserDefined && !PatternFilterHelper.isCurrentFilter())
				appendText(stringBuilder, getActionText(R.string.rearrange, R.string.help_pattern_list_action_rearrange));
		} else {
			// An active filter switches the lead text to the filtered variant. Filter and clear
			// filter are listed either way.
			if(!PatternFilterHelper.isCurrentFilter())
				stringBuilder = getBuilder(R.string.help_pattern_list);
			else
				stringBuilder = getBuilder(R.string.help_pattern_list_filtered);
			
			appendString(stringBuilder, R.string.help_general_available_actions);
			
			appendText(stringBuilder, getActionText(R.string.search, R.string.help_pattern_list_action_search));
			
			appendText(stringBuilder, getActionText(R.string.add, R.string.help_pattern_list_action_add));
			
			appendText(stringBuilder, getActionText(R.string.edit, R.string.help_pattern_list_action_edit));
			
			appendText(stringBuilder, getActionText(R.string.sort, R.string.help_pattern_list_action_sort));
			
			appendText(stringBuilder, getActionText(R.string.filter, R.string.help_pattern_list_action_filter));
			
			appendText(stringBuilder, getActionText(R.string.clear_filter, R.string.help_pattern_list_action_clear_filter));
		}		
		
				
		return stringBuilder;
	}
	
		
	/**
	 * Editing lists cancel and done, using the general descriptions. Viewing lists edit and
	 * delete, using pattern-specific descriptions.
	 */
	public static CharSequence getHelpMessageForPattern(ControllerMode controllerMode) {
		SpannableStringBuilder stringBuilder;
		if(controllerMode.isEditable()) {
			stringBuilder = getBuilder(R.string.help_pattern_edit);		
			
			appendString(stringBuilder, R.string.help_general_available_actions);
			
			appendText(stringBuilder, getActionText(R.string.cancel, R.string.help_general_action_cancel));
			
			appendText(stringBuilder, getActionText(R.string.done, R.string.help_general_action_done));
		} else {
			stringBuilder = getBuilder(R.string.help_pattern);
			
			appendString(stringBuilder, R.string.help_general_available_actions);
			
			appendText(stringBuilder, getActionText(R.string.edit, R.string.help_pattern_action_edit));
			
			appendText(stringBuilder, getActionText(R.string.delete, R.string.help_pattern_action_delete));
		}
		
		return stringBuilder;
	}
	
	
	/**
	 * Same structure as the pattern help, with the fabric resources for the lead text and the edit
	 * and delete descriptions.
	 */
	public static CharSequence getHelpMessageForPatternFabric(ControllerMode controllerMode) {
		SpannableStringBuilder stringBuilder;
		if(controllerMode.isEditable()) {
			stringBuilder = getBuilder(R.string.help_pattern_fabric_edit);		
			
			appendString(stringBuilder, R.string.help_general_available_actions);
			
			appendText(stringBuilder, getActionText(R.string.cancel, R.string.help_general_action_cancel));
			
			appendText(stringBuilder, getActionText(R.string.done, R.string.help_general_action_done));
		} else {
			stringBuilder = getBuilder(R.string.help_pattern_fabric);
			
			appendString(stringBuilder, R.string.help_general_available_actions);
			
			appendText(stringBuilder, getActionText(R.string.edit, R.string.help_pattern_fabric_action_edit));
			
			appendText(stringBuilder, getActionText(R.string.delete, R.string.help_pattern_fabric_action_delete));
		}
		
		return stringBuilder;
	}
	
	
	/**
	 * Uses the pattern attachment strings in both modes. The fabric is read only in view mode,
	 * where its thumbnail count picks the empty or non-empty lead.
	 */
	public static CharSequence getHelpMessageForPatternFabricPicturesSection(ControllerMode controllerMode, PatternFabric fabric) {
		SpannableStringBuilder stringBuilder;
		if(controllerMode.isEditable()) {
			stringBuilder = getBuilder(R.string.help_pattern_attachments_edit);
			
			appendString(stringBuilder, R.string.help_general_available_actions);
			
			appendText(stringBuilder, getActionText(R.string.add_picture, R.string.help_pattern_pictures_action_add));
			
			appendText(stringBuilder, getActionText(R.string.add_pdf, R.string.help_pattern_pdf_action_add));
			
			appendText(stringBuilder, getActionText(R.string.delete, R.string.help_pattern_attachments_action_delete));
			
			appendText(stringBuilder, getActionText(R.string.rearrange, R.string.help_pattern_attachments_action_rearrange));
		} else {
			if(fabric.getThumbnails().size() > 0)
				stringBuilder = getBuilder(R.string.help_pattern_attachments_non_empty);
			else
				stringBuilder = getBuilder(R.string.help_pattern_attachments_empty);
		}
		
		return stringBuilder;
	}
	
	
	/**
	 * Same shape as the fabric help: cancel and done when editing, and yarn-specific edit and
	 * delete descriptions when viewing.
	 */
	public static CharSequence getHelpMessageForYarn(ControllerMode controllerMode) {
		SpannableStringBuilder stringBuilder;
		if(controllerMode.isEditable()) {
			stringBuilder = getBuilder(R.string.help_pattern_yarn_edit);		
			
			appendString(stringBuilder, R.string.help_general_available_actions);
			
			appendText(stringBuilder, getActionText(R.string.cancel, R.string.help_general_action_cancel));
			
			appendText(stringBuilder, getActionText(R.string.done, R.string.help_general_action_done));
		} else {
			stringBuilder = getBuilder(R.string.help_pattern_yarn);
			
			appendString(stringBuilder, R.string.help_general_available_actions);
			
			appendText(stringBuilder, getActionText(R.string.edit, R.string.help_pattern_yarn_action_edit));
			
			appendText(stringBuilder, getActionText(R.string.delete, R.string.help_pattern_yarn_action_delete));
		}
		
		return stringBuilder;
	}
	
	
	/**
	 * Uses the same resource set as the fabric pictures and yarn attachments sections. A change to
	 * these strings shows on all three screens.
	 */
	public static CharSequence getHelpMessageForPatternAttachmentsSection(ControllerMode controllerMode, Pattern pattern) {
		SpannableStringBuilder stringBuilder;
		if(controllerMode.isEditable()) {
			stringBuilder = getBuilder(R.string.help_pattern_attachments_edit);
			
			appendString(stringBuilder, R.string.help_general_available_actions);
			
			appendText(stringBuilder, getActionText(R.string.add_picture, R.string.help_pattern_pictures_action_add));
			
			appendText(stringBuilder, getActionText(R.string.add_pdf, R.string.help_pattern_pdf_action_add));
			
			appendText(stringBuilder, getActionText(R.string.delete, R.string.help_pattern_attachments_action_delete));
			
			appendText(stringBuilder, getActionText(R.string.rearrange, R.string.help_pattern_attachments_action_rearrange));
		} else {
			// The pattern is read only here. No thumbnails gives the empty text, and any
			// thumbnails give the non-empty one.
			if(pattern.getThumbnails().size() > 0)
				stringBuilder = getBuilder(R.string.help_pattern_attachments_non_empty);
			else
				stringBuilder = getBuilder(R.string.help_pattern_attachments_empty);
		}
		
		return stringBuilder;
	}
	
	
	/**
	 * Differs from the pattern attachments help only in the model whose thumbnail list is counted.
	 */
	public static CharSequence getHelpMessageForPatternYarnAttachmentsSection(ControllerMode controllerMode, Yarn yarn) {
		SpannableStringBuilder stringBuilder;
		if(controllerMode.isEditable()) {
			stringBuilder = getBuilder(R.string.help_pattern_attachments_edit);
			
			appendString(stringBuilder, R.string.help_general_available_actions);
			
			appendText(stringBuilder, getActionText(R.string.add_picture, R.string.help_pattern_pictures_action_add));
			
			appendText(stringBuilder, getActionText(R.string.add_pdf, R.string.help_pattern_pdf_action_add));
			
			appendText(stringBuilder, getActionText(R.string.delete, R.string.help_pattern_attachments_action_delete));
			
			appendText(stringBuilder, getActionText(R.string.rearrange, R.string.help_pattern_attachments_action_rearrange));
		} else {
			if(yarn.getThumbnails().size() > 0)
				stringBuilder = getBuilder(R.string.help_pattern_attachments_non_empty);
			else
				stringBuilder = getBuilder(R.string.help_pattern_attachments_empty);
		}
		
		return stringBuilder;
	}
	
	
	/**
	 * One paragraph per mode and no action list.
	 */
	public static CharSequence getHelpMessageForPatternDetailsSection(ControllerMode controllerMode) {		
		if(controllerMode.isEditable())
			return getBuilder(R.string.help_pattern_details_edit);
		else
			return getBuilder(R.string.help_pattern_details);
	}


	/**
	 * One paragraph per mode and no action list.
	 */
	public static CharSequence getHelpMessageForPatternFabricsSection(ControllerMode controllerMode) {		
		if(controllerMode.isEditable())
			return getBuilder(R.string.help_pattern_fabrics_edit);
		else
			return getBuilder(R.string.help_pattern_fabrics);
	}
	
	
	/**
	 * One paragraph per mode and no action list.
	 */
	public static CharSequence getHelpMessageForPatternYarnsSection(ControllerMode controllerMode) {		
		if(controllerMode.isEditable())
			return getBuilder(R.string.help_pattern_yarns_edit);
		else
			return getBuilder(R.string.help_pattern_yarns);
	}
	
	
	/**
	 * Selects the help_pattern_yarn_details resources: the _edit variant when the mode is
	 * editable, the plain one otherwise.
	 */
	public static CharSequence getHelpMessageForPatternFabricDetailsSection(ControllerMode controllerMode) {		
		if(controllerMode.isEditable())
			return getBuilder(R.string.help_pattern_yarn_details_edit);
		else
			return getBuilder(R.string.help_pattern_yarn_details);
	}
	
	
	/**
	 * The paragraph order depends on the list size. With two or more thumbnails, the
	 * multiple-pictures text leads and the zoom text follows. With zero or one, the zoom text
	 * leads. Print is the only action listed.
	 */
	public static CharSequence getHelpMessageForPicture(ArrayList<Thumbnail> thumbnails) {
		SpannableStringBuilder stringBuilder = null;
		
		if(thumbnails.size() > 1)
			stringBuilder = getBuilder(R.string.help_pictures_multiple);
		
		// The null check decides between starting the builder and appending to it. This keeps the
		// zoom text from getting a leading blank line when it is the first paragraph.
		if(stringBuilder == null)
			stringBuilder = getBuilder(R.string.help_pictures_zoom);
		else
			appendString(stringBuilder, R.string.help_pictures_zoom);
		
		appendString(stringBuilder, R.string.help_general_available_actions);
		
		appendText(stringBuilder, getActionText(R.string.print, R.string.help_pictures_action_print));
		
		return stringBuilder;
	}
	
	
	/**
	 * Takes no model input, so the text is always the same: scroll, then zoom, then the actions
	 * heading and a single print entry.
	 */
	public static CharSequence getHelpMessageForPDF() {
		SpannableStringBuilder stringBuilder = getBuilder(R.string.help_pdf_scroll);
		
		appendString(stringBuilder, R.string.help_pdf_zoom);			
		
		appendString(stringBuilder, R.string.help_general_available_actions);

		appendText(stringBuilder, getActionText(R.string.print, R.string.help_pdf_action_print));
		
		return stringBuilder;
	}
	
	/**
	 * Two lead paragraphs come before the actions heading. Backup, restore and import are then
	 * listed in that fixed order.
	 */
	public static CharSequence getHelpMessageForSettings() {
		SpannableStringBuilder stringBuilder = getBuilder(R.string.help_settings_general);
		
		appendString(stringBuilder, R.string.help_settings_help);			
		
		appendString(stringBuilder, R.string.help_general_available_actions);

		appendText(stringBuilder, getActionText(R.string.backup, R.string.help_settings_action_backup));
		
		appendText(stringBuilder, getActionText(R.string.restore, R.string.help_settings_action_restore));
		
		appendText(stringBuilder, getActionText(R.string.import_action, R.string.help_settings_action_import));
		
		return stringBuilder;
	}
	
	
	/**
	 * Cancel and done use filter-specific descriptions here, not the general ones used on the edit
	 * screens. Clear sits between them.
	 */
	public static CharSequence getHelpMessageForPatternFilter() {
		SpannableStringBuilder stringBuilder = getBuilder(R.string.help_pattern_filter);
		
		appendString(stringBuilder, R.string.help_general_available_actions);
		
		appendText(stringBuilder, getActionText(R.string.cancel, R.string.help_pattern_filter_action_cancel));
		
		appendText(stringBuilder, getActionText(R.string.clear, R.string.help_pattern_filter_action_clear));
		
		appendText(stringBuilder, getActionText(R.string.done, R.string.help_pattern_filter_action_done));
		
		return stringBuilder;
	}
}
