/*
 * Shows one pattern as a scrolling list of property rows, for viewing or for editing depending on
 * the controller mode. onCreate loads the pattern, either from saved instance state or from the
 * database by the id in the arguments. getListItems then turns it into an attachment section, a
 * details section and either a fabric section (sewing app) or a yarn section (knitting app).
 * Picker, text, rating, category, attachment and delete callbacks change the in-memory pattern and
 * lists and then refresh the adapter. Removed fabrics, yarns and thumbnails are collected in
 * separate lists so the Done menu item can pass everything to PatternHelper.savePattern in one
 * call.
 */
package dk.velvatec.patterns.shared.fragments;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.adapters.ListItemAdapter;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.enums.AppType;
import dk.velvatec.patterns.shared.enums.AttachmentType;
import dk.velvatec.patterns.shared.enums.Button;
import dk.velvatec.patterns.shared.enums.ControllerMode;
import dk.velvatec.patterns.shared.enums.Craft;
import dk.velvatec.patterns.shared.enums.CrochetHook;
import dk.velvatec.patterns.shared.enums.KnittingNeedle;
import dk.velvatec.patterns.shared.enums.Notification;
import dk.velvatec.patterns.shared.enums.PropertyType;
import dk.velvatec.patterns.shared.fragments.base.BaseFragment;
import dk.velvatec.patterns.shared.fragments.base.PropertyListItemFragment;
import dk.velvatec.patterns.shared.helpers.CategoryHelper;
import dk.velvatec.patterns.shared.helpers.HelpHelper;
import dk.velvatec.patterns.shared.helpers.PatternHelper;
import dk.velvatec.patterns.shared.helpers.PickerHelper;
import dk.velvatec.patterns.shared.helpers.YarnHelper;
import dk.velvatec.patterns.shared.interfaces.AttachmentPickedListener;
import dk.velvatec.patterns.shared.interfaces.NotificationListener;
import dk.velvatec.patterns.shared.interfaces.PatternFabricAddedListener;
import dk.velvatec.patterns.shared.interfaces.PickCategoriesListener;
import dk.velvatec.patterns.shared.interfaces.YarnAddedListener;
import dk.velvatec.patterns.shared.model.Category;
import dk.velvatec.patterns.shared.model.Pattern;
import dk.velvatec.patterns.shared.model.PatternFabric;
import dk.velvatec.patterns.shared.model.Settings;
import dk.velvatec.patterns.shared.model.Thumbnail;
import dk.velvatec.patterns.shared.model.Yarn;
import dk.velvatec.patterns.shared.viewmodel.GridListItem;
import dk.velvatec.patterns.shared.viewmodel.ListItem;
import dk.velvatec.patterns.shared.viewmodel.PropertyListItem;
import dk.velvatec.patterns.shared.views.AlertDialog;

import java.util.ArrayList;

public class PatternFragment extends PropertyListItemFragment implements NotificationListener, AttachmentPickedListener, PickCategoriesListener, PatternFabricAddedListener, YarnAddedListener {
	/**
	 * The pattern being shown or edited. It is created or loaded in onCreate and replaced by a
	 * fresh database copy in handleNotification. That copy may be null, and the fragment is then
	 * dismissed.
	 */
	private Pattern mPattern;
	/**
	 * Fabrics listed in the sewing app. When a saved pattern is loaded this field takes the list
	 * returned by the pattern itself, so later adds go into that list.
	 */
	private ArrayList<PatternFabric> mPatternFabrics = new ArrayList<>();
	/**
	 * Fabrics removed during this editing session. Entries are only ever added. The list is handed
	 * to PatternHelper.savePattern and kept across instance-state saves.
	 */
	private final ArrayList<PatternFabric> mDeletedPatternFabrics = new ArrayList<>();
	/**
	 * Yarns listed in the knitting app. For a loaded pattern this is the pattern's own list, as
	 * with the fabrics above.
	 */
	private ArrayList<Yarn> mYarns = new ArrayList<>();
	/**
	 * Yarns removed during this editing session, collected for PatternHelper.savePattern in the
	 * same way as the deleted fabrics.
	 */
	private final ArrayList<Yarn> mDeletedYarns = new ArrayList<>();
	
	/**
	 * The argument keys written here are read back in onCreate. An id of 0 means no category
	 * should be preselected or no stored pattern should be loaded, and a new Pattern is created
	 * instead.
	 */
	public static PatternFragment newInstance(ControllerMode controllerMode, long categoryId, long patternId) {
		PatternFragment fragment = new PatternFragment();
		final Bundle bundle = new Bundle();
		bundle.putInt("ControllerMode", controllerMode.getInt());
		bundle.putLong("CategoryId", categoryId);
		bundle.putLong("PatternId", patternId);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**
	 * Pattern state is prepared first, and super.onCreate runs only after it. The pick listeners
	 * are registered afterwards and only in editable modes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Restoring after a configuration change or process recreation. Only the lists that belong
		// to the running app type are read back, even though onSaveInstanceState writes all four.
		if (savedInstanceState != null) {
			mPattern = (Pattern) savedInstanceState.getSerializable("Pattern");
			if (SharedApplication.getAppType() == AppType.SewingPatterns) {
				Object patternFabricsObject = savedInstanceState.getSerializable("PatternFabrics");
				// getSerializable returns a plain Object, so each element is type-checked and
				// copied one by one. An absent key gives null, which fails instanceof and leaves
				// the list empty. Elements of any other type are skipped.
				if (patternFabricsObject instanceof ArrayList) {
					for (Object patternFabricObject : (ArrayList) patternFabricsObject) {
						if (patternFabricObject instanceof PatternFabric) {
							mPatternFabrics.add((PatternFabric) patternFabricObject);
						}
					}
				}
				Object deletedPatternFabricsObject = savedInstanceState.getSerializable("DeletedPatternFabrics");
				if (deletedPatternFabricsObject instanceof ArrayList) {
					for (Object deletedPatternFabricObject : (ArrayList) deletedPatternFabricsObject) {
						if (deletedPatternFabricObject instanceof PatternFabric) {
							mDeletedPatternFabrics.add((PatternFabric) deletedPatternFabricObject);
						}
					}
				}
			} else if (SharedApplication.getAppType() == AppType.KnittingPatterns) {
				Object yarnsObject = savedInstanceState.getSerializable("Yarns");
				if (yarnsObject instanceof ArrayList) {
					for (Object yarnObject : (ArrayList) yarnsObject) {
						if (yarnObject instanceof Yarn) {
							mYarns.add((Yarn) yarnObject);
						}
					}
				}
				Object deletedYarnsObject = savedInstanceState.getSerializable("DeletedYarns");
				if (deletedYarnsObject instanceof ArrayList) {
					for (Object deletedYarnObject : (ArrayList) deletedYarnsObject) {
						if (deletedYarnObject instanceof Yarn) {
							mDeletedYarns.add((Yarn) deletedYarnObject);
						}
					}
				}
			}
		} else if (getArguments() != null) {
			// First creation, so everything comes from the arguments set in newInstance.
			mControllerMode = ControllerMode.fromInt(getArguments().getInt("ControllerMode"));
			final long categoryId = getArguments().getLong("CategoryId");
			final long patternId = getArguments().getLong("PatternId");
			
			// Get pattern
			
			if (patternId > 0) {
				mPattern = SharedApplication.getDBHelper().getPatternById(patternId);
				mThumbnails = mPattern.getThumbnails();
				// Only the list for the current app type is taken from the pattern. The other list
				// stays empty.
				if (SharedApplication.getAppType() == AppType.SewingPatterns) {
					mPatternFabrics = mPattern.getPatternFabrics();
				} else if (SharedApplication.getAppType() == AppType.KnittingPatterns) {
					mYarns = mPattern.getYarns();
				}
			} else {
				mPattern = new Pattern();
			}
			
			// Get category
			
			if (categoryId > 0) {
				mPattern.addCategory(SharedApplication.getDBHelper().getCategoryById(categoryId));
			}
		}
		
		super.onCreate(savedInstanceState);
		
		// Register for category and attachment picks
		
		if (mControllerMode.isEditable()) {
			SharedApplication.setPickCategoriesListener(this);
			SharedApplication.setAttachmentPickedListener(this);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// All four lists are written whatever the app type. The lists for the other app type are
		// simply empty.
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putSerializable("Pattern", mPattern);
		savedInstanceState.putSerializable("PatternFabrics", mPatternFabrics);
		savedInstanceState.putSerializable("DeletedPatternFabrics", mDeletedPatternFabrics);
		savedInstanceState.putSerializable("Yarns", mYarns);
		savedInstanceState.putSerializable("DeletedYarns", mDeletedYarns);
	}
	
	/**
	 * Rebuilds the complete row list from the current state on every call. Most changes end with
	 * mListAdapter.setListItems(getListItems()). Each detail row appears when the mode is editable
	 * or the value is set. For example, in view mode a rating of 0.0 or empty notes produce no
	 * row, while in edit mode both rows appear so they can be filled in. Section headers are
	 * always added.
	 */
	@Override
	protected ArrayList<PropertyListItem> getListItems() {
		final ArrayList<PropertyListItem> listItems = new ArrayList<>();
		
		// Attachment section
		
		listItems.add(new PropertyListItem(PropertyType.AttachmentHeader, mControllerMode));
		// In view mode with no thumbnails the grid row is left out and only the attachment header
		// remains. refreshPictureList then finds no row to update.
		if (mControllerMode.isEditable() || mThumbnails.size() > 0) {
			// The grid gets its own copy of the thumbnail list. Later changes to mThumbnails reach
			// it only through refreshPictureList or a rebuild.
			final ArrayList<GridListItem> pictures = new ArrayList<>(mThumbnails);
			listItems.add(new PropertyListItem(PropertyType.PictureList, mControllerMode, null, pictures, true, this, this, this));
		}
		
		// Details section
		
		listItems.add(new PropertyListItem(PropertyType.DetailHeader, mControllerMode));
		if (SharedApplication.getAppType() == AppType.KnittingPatterns) {
			// A craft value of 0 counts as unset and is hidden in view mode.
			if (mControllerMode.isEditable() || mPattern.getCraft().getInt() > 0) {
				listItems.add(new PropertyListItem(PropertyType.Craft, mControllerMode, mPattern.getCraft().getText()));
			}
		}
		if (mControllerMode.isEditable() || !mPattern.getModel().isEmpty()) {
			listItems.add(new PropertyListItem(PropertyType.Model, mControllerMode, mPattern.getModel()));
		}
		if (mControllerMode.isEditable() || !mPattern.getSource().isEmpty()) {
			listItems.add(new PropertyListItem(PropertyType.Source, mControllerMode, mPattern.getSource()));
		}
		if (mControllerMode.isEditable() || mPattern.getSkillLevel() > 0.0f) {
			listItems.add(new PropertyListItem(PropertyType.SkillLevel, mControllerMode, mPattern.getSkillLevel()));
		}
		if (SharedApplication.getAppType() == AppType.KnittingPatterns) {
			// The needle row is shown if either end of the range is set, for example a minimum
			// only. The same either-value test is used for the gauge and hook rows below.
			if (mControllerMode.isEditable() || mPattern.getKnittingNeedleMin().getInt() > 0 || mPattern.getKnittingNeedleMax().getInt() > 0) {
				listItems.add(new PropertyListItem(PropertyType.KnittingNeedle, mControllerMode, YarnHelper.getKnittingNeedleText(mPattern.getKnittingNeedleMin(), mPattern.getKnittingNeedleMax())));
			}
			if (mControllerMode.isEditable() || mPattern.getKnittingGaugeStitches() > 0 || mPattern.getKnittingGaugeRows() > 0) {
				listItems.add(new PropertyListItem(PropertyType.KnittingGauge, mControllerMode, YarnHelper.getKnittingGaugeText(mPattern.getKnittingGaugeStitches(), mPattern.getKnittingGaugeRows())));
			}
			if (mControllerMode.isEditable() || mPattern.getCrochetHookMin().getInt() > 0 || mPattern.getCrochetHookMax().getInt() > 0) {
				listItems.add(new PropertyListItem(PropertyType.CrochetHook, mControllerMode, YarnHelper.getCrochetHookText(mPattern.getCrochetHookMin(), mPattern.getCrochetHookMax())));
			}
			if (mControllerMode.isEditable() || mPattern.getCrochetGaugeCrochets() > 0 || mPattern.getCrochetGaugeRows() > 0) {
				listItems.add(new PropertyListItem(PropertyType.CrochetGauge, mControllerMode, YarnHelper.getCrochetGaugeText(mPattern.getCrochetGaugeCrochets(), mPattern.getCrochetGaugeRows())));
			}
		}
		if (mControllerMode.isEditable() || !mPattern.getSize().isEmpty()) {
			listItems.add(new PropertyListItem(PropertyType.Size, mControllerMode, mPattern.getSize()));
		}
		if (mControllerMode.isEditable() || !mPattern.getNotions().isEmpty()) {
			listItems.add(new PropertyListItem(PropertyType.Notions, mControllerMode, mPattern.getNotions()));
		}
		if (mControllerMode.isEditable() || mPattern.getRating() > 0.0f) {
			listItems.add(new PropertyListItem(PropertyType.Rating, mControllerMode, mPattern.getRating()));
		}
		if (mControllerMode.isEditable() || !mPattern.getNotes().isEmpty()) {
			listItems.add(new PropertyListItem(PropertyType.Notes, mControllerMode, mPattern.getNotes()));
		}
		// Visibility is decided by the full category list, but the text shown is built from
		// getVisibleCategories.
		if (mControllerMode.isEditable() || mPattern.getCategories().size() > 0) {
			listItems.add(new PropertyListItem(PropertyType.Categories, mControllerMode, CategoryHelper.getCategoriesString(mPattern.getVisibleCategories())));
		}
		
		// Fabric or yarn section
		
		if (SharedApplication.getAppType() == AppType.SewingPatterns) {
			listItems.add(new PropertyListItem(PropertyType.PatternFabricHeader, mControllerMode));
			// Each fabric or yarn model is given the current controller mode before it is wrapped
			// in a row. The model objects themselves are changed on every rebuild.
			for (PatternFabric fabric : mPatternFabrics) {
				fabric.setControllerMode(mControllerMode);
				listItems.add(new PropertyListItem(fabric, mControllerMode));
			}
		} else if (SharedApplication.getAppType() == AppType.KnittingPatterns) {
			listItems.add(new PropertyListItem(PropertyType.YarnHeader, mControllerMode));
			for (Yarn yarn : mYarns) {
				yarn.setControllerMode(mControllerMode);
				listItems.add(new PropertyListItem(yarn, mControllerMode));
			}
		}
		
		return listItems;
	}
	
	/**
	 * Returns one more than the highest sequence number among the current thumbnails, and 1 when
	 * there are none. With sequence numbers 1, 4 and 2 the result is 5. Gaps left by deleted
	 * thumbnails are not reused.
	 */
	private int getNextThumbnailSequenceNo() {
		int sequenceNo = 0;
		for (Thumbnail thumbnail : mThumbnails) {
			if (thumbnail.getSequenceNo() > sequenceNo) {
				sequenceNo = thumbnail.getSequenceNo();
			}
		}
		sequenceNo++;
		return sequenceNo;
	}
	
	/**
	 * The picture row is updated first. The whole list is then rebuilt so that rows whose
	 * visibility depends on the thumbnails are re-evaluated.
	 */
	private void addThumbnail(Thumbnail thumbnail) {
		mThumbnails.add(thumbnail);
		refreshPictureList();
		mListAdapter.setListItems(getListItems());
	}
	
	/**
	 * The thumbnail is moved to mDeletedThumbnails rather than just dropped, so that saving can
	 * remove it from storage.
	 */
	private void removeThumbnail(Thumbnail thumbnail) {
		mThumbnails.remove(thumbnail);
		mDeletedThumbnails.add(thumbnail);
		refreshPictureList();
		mListAdapter.setListItems(getListItems());
	}
	
	/**
	 * Unlike thumbnail removal, only the one adapter row is removed. Its position is looked up
	 * through the fabric's list item id, so the rest of the list is not rebuilt.
	 */
	private void removePatternFabric(PatternFabric fabric) {
		mPatternFabrics.remove(fabric);
		mDeletedPatternFabrics.add(fabric);

		// Remove from adapter
		
		int position = mListAdapter.getListItemPosition(fabric.getListItemId());
		mListAdapter.removeItem(position);
	}
	
	/**
	 * Same approach as removePatternFabric: the yarn is recorded for deletion and its single row
	 * is taken out of the adapter.
	 */
	private void removeYarn(Yarn yarn) {
		mYarns.remove(yarn);
		mDeletedYarns.add(yarn);
		
		// Remove from adapter
		
		int position = mListAdapter.getListItemPosition(yarn.getListItemId());
		mListAdapter.removeItem(position);
	}
	
	/**
	 * Rows that carry a property type open the matching editor, but only in editable modes. Rows
	 * without one wrap a fabric or a yarn and open its own screen. Thumbnails open a viewer, but
	 * only in view mode.
	 */
	@Override
	public void onListItemClick(ListItemAdapter.ViewHolder viewHolder, ListItem listItem) {
		super.onListItemClick(viewHolder, listItem);
		if (listItem instanceof PropertyListItem) {
			PropertyListItem propertyListItem = (PropertyListItem) listItem;
			if (propertyListItem.getPropertyType() != null) {
				final PropertyType propertyType = propertyListItem.getPropertyType();
				switch (propertyType) {
					case Categories:
						if (mControllerMode.isEditable()) {
							// Registering here makes this fragment the category listener at the
							// moment the picker opens, whatever was set since onCreate. The picker
							// reports back through hasCategory and didPickCategories.
							final PickCategoriesFragment dialogFragment = PickCategoriesFragment.newInstance(0);
							SharedApplication.setPickCategoriesListener(this);
							getSharedActivity().pushDialogFragment(dialogFragment);
						}
						break;

					case Craft: {
						if (mControllerMode.isEditable()) {
							// The current value is passed as the picker's starting selection. The
							// chosen value returns through onPickerSelected.
							PickerHelper.showPickerDialog(propertyListItem, propertyType.getText(), mPattern.getCraft().getInt(), this);
						}
						break;
					}

					case CrochetGauge: {
						if (mControllerMode.isEditable()) {
							// Two-number properties fill the first and third picker values and
							// pass 0 in the others. onPickerSelected reads the result back from
							// value1 and value3.
							PickerHelper.showPickerDialog(propertyListItem, propertyType.getText(), mPattern.getCrochetGaugeCrochets(), 0, mPattern.getCrochetGaugeRows(), 0, this);
						}
						break;
					}

					case CrochetHook: {
						if (mControllerMode.isEditable()) {
							// The hook range is passed as enum ints in the first and third
							// positions. onPickerSelected converts them back with
							// CrochetHook.fromInt.
							PickerHelper.showPickerDialog(propertyListItem, propertyType.getText(), mPattern.getCrochetHookMin().getInt(), 0, mPattern.getCrochetHookMax().getInt(), this);
						}
						break;
					}

					case KnittingGauge: {
						if (mControllerMode.isEditable()) {
							PickerHelper.showPickerDialog(propertyListItem, propertyType.getText(), mPattern.getKnittingGaugeStitches(), 0, mPattern.getKnittingGaugeRows(), 0, this);
						}
						break;
					}

					case KnittingNeedle: {
						if (mControllerMode.isEditable()) {
							PickerHelper.showPickerDialog(propertyListItem, propertyType.getText(), mPattern.getKnittingNeedleMin().getInt(), 0, mPattern.getKnittingNeedleMax().getInt(), this);
						}
						break;
					}
					
					case Model:
					case Source:
					case Size:
					case Notions:
					case Notes: {
						// Tapping a text row focuses its edit field and opens the keyboard. This
						// is skipped when the field already has focus or the view holder has no
						// edit field.
						if (mControllerMode.isEditable() && viewHolder.mEditTextView != null && !viewHolder.mEditTextView.hasFocus()) {
							getSharedActivity().showSoftKeyboard();
							viewHolder.mEditTextView.requestFocus();
						}
						break;
					}
				}
			} else {
				// A property row without a type is a wrapper around a fabric or yarn model.
				ListItem viewModel = propertyListItem.getListItem();
				if (viewModel instanceof PatternFabric) {
					// For a stored pattern the fabric is opened by its ids, as a dialog when
					// editing and as a pushed screen when viewing. In Add mode the fabric may not
					// be stored yet. It is therefore handed over through SharedApplication's
					// unsaved slot and opened with id 0 in Edit mode, and changes come back
					// through didEditUnsavedPatternFabric.
					if (mControllerMode != ControllerMode.Add) {
						final long patternId = ((PatternFabric) viewModel).getPatternId();
						final long id = viewModel.getId();
						final PatternFabricFragment fabricFragment = PatternFabricFragment.newInstance(mControllerMode, patternId, id);
						if (mControllerMode.isEditable()) {
							getSharedActivity().pushDialogFragment(fabricFragment);
						} else {
							getSharedActivity().pushFragment(fabricFragment);
						}
					} else {
						SharedApplication.setUnsavedPatternFabric((PatternFabric) viewModel);
						SharedApplication.setPatternFabricAddedListener(this);
						final PatternFabricFragment fragment = PatternFabricFragment.newInstance(ControllerMode.Edit, mPattern.getId(), 0);
						getSharedActivity().pushDialogFragment(fragment);
					}
				}
				if (viewModel instanceof Yarn) {
					// Yarns of a stored pattern are always pushed as a full screen, whatever the
					// mode. In Add mode they use the unsaved-yarn slot the same way fabrics do.
					if (mControllerMode != ControllerMode.Add) {
						final long patternId = ((Yarn) viewModel).getPatternId();
						final long id = viewModel.getId();
						final YarnFragment fragment = YarnFragment.newInstance(mControllerMode, patternId, id);
						getSharedActivity().pushFragment(fragment);
					} else {
						SharedApplication.setUnsavedYarn((Yarn) viewModel);
						SharedApplication.setYarnAddedListener(this);
						final YarnFragment fragment = YarnFragment.newInstance(ControllerMode.Edit, mPattern.getId(), 0);
						getSharedActivity().pushDialogFragment(fragment);
					}
				}
			}
		}
		// In editable modes a thumbnail tap does nothing beyond the base handling here. Pictures
		// are located by pattern id and sequence number, and PDFs by the pattern's model text and
		// the file name.
		if (listItem instanceof Thumbnail && !mControllerMode.isEditable()) {
			final Thumbnail thumbnail = (Thumbnail) listItem;
			switch (thumbnail.getAttachmentType()) {
				case Picture: {
					final PictureFragment pictureFragment = PictureFragment.newInstance(0, thumbnail.getPatternId(), 0, 0, thumbnail.getSequenceNo());
					getSharedActivity().pushFragment(pictureFragment);
					break;
				}
				case PDF: {
					final PDFFragment pdfFragment = PDFFragment.newInstance(mPattern.getModel(), thumbnail.getFileName());
					getSharedActivity().pushFragment(pdfFragment);
					break;
				}
			}
		}
	}
	
	/**
	 * Reorders mThumbnails to match a drag in the picture grid. For [A, B, C] moved from 0 to 2,
	 * removing A leaves [B, C] and inserting at 2 gives [B, C, A]. Sequence numbers are not
	 * changed; the new order lives only in the list passed to savePattern.
	 */
	@Override
	public void onDragCompleted(ListItem listItem, int fromPosition, int toPosition) {
		if (listItem instanceof PropertyListItem) {
			final PropertyListItem pictureListItem = (PropertyListItem) listItem;
			if (pictureListItem.getPropertyType() == PropertyType.PictureList) {
				final Thumbnail thumbnail = mThumbnails.remove(fromPosition);
				mThumbnails.add(toPosition, thumbnail);
				refreshPictureList();
			}
		}
	}
	
	@Override
	public void onRatingChanged(PropertyListItem propertyListItem, float rating) {
		// Both rating properties update the model, store the new value on the row and redraw only
		// that row. Other property types are ignored.
		switch (propertyListItem.getPropertyType()) {
			case SkillLevel:
				mPattern.setSkillLevel(rating);
				propertyListItem.setValue(rating);
				mListAdapter.refreshListItem(propertyListItem);
				break;
			
			case Rating:
				mPattern.setRating(rating);
				propertyListItem.setValue(rating);
				mListAdapter.refreshListItem(propertyListItem);
				break;
				
			default:
				break;
		}
	}
	
	@Override
	public void onTextChanged(PropertyListItem propertyListItem, String text) {
		// Each text property is written to the pattern and to its row, and then that single row is
		// refreshed. Any other property type is ignored.
		switch (propertyListItem.getPropertyType()) {
			case Model:
				mPattern.setModel(text);
				propertyListItem.setValue(text);
				mListAdapter.refreshListItem(propertyListItem);
				break;
			
			case Source:
				mPattern.setSource(text);
				propertyListItem.setValue(text);
				mListAdapter.refreshListItem(propertyListItem);
				break;
			
			case Size:
				mPattern.setSize(text);
				propertyListItem.setValue(text);
				mListAdapter.refreshListItem(propertyListItem);
				break;
			
			case Notions:
				mPattern.setNotions(text);
				propertyListItem.setValue(text);
				mListAdapter.refreshListItem(propertyListItem);
				break;
			
			case Notes:
				mPattern.setNotes(text);
				propertyListItem.setValue(text);
				mListAdapter.refreshListItem(propertyListItem);
				break;
			
			default:
				break;
		}
	}
	
	/**
	 * Add buttons on section headers open a new fabric or yarn editor. Camera and PDF start
	 * attachment picking. Delete removes whichever model the row holds, and Help shows a message
	 * for the section header that was tapped.
	 */
	@Override
	public void onButtonClicked(ListItem listItem, Button button) {
		switch (button) {
			case Add:
				if (listItem instanceof PropertyListItem) {
					PropertyListItem propertyListItem = (PropertyListItem) listItem;
					if (propertyListItem.getPropertyType() == PropertyType.PatternFabricHeader) {
						// The unsaved-fabric slot is cleared so the new editor starts without a
						// leftover fabric. The result arrives in didAddPatternFabric.
						SharedApplication.setUnsavedPatternFabric(null);
						SharedApplication.setPatternFabricAddedListener(this);
						final PatternFabricFragment fragment = PatternFabricFragment.newInstance(ControllerMode.Add, mPattern.getId(), 0);
						getSharedActivity().pushDialogFragment(fragment);
					}
					if (propertyListItem.getPropertyType() == PropertyType.YarnHeader) {
						SharedApplication.setYarnAddedListener(this);
						final YarnFragment fragment = YarnFragment.newInstance(ControllerMode.Add, mPattern.getId(), 0);
						getSharedActivity().pushDialogFragment(fragment);
					}
				}
				break;
			
			case Camera:
				// The picked file comes back asynchronously through didPickAttachment.
				getSharedActivity().pickAttachment(this, AttachmentType.Picture);
				break;
			
			case PDF:
				getSharedActivity().pickAttachment(this, AttachmentType.PDF);
				break;
			
			case Delete:
				// Fabric and yarn rows arrive wrapped in a PropertyListItem, while thumbnails
				// arrive as themselves, so both forms are checked.
				if (listItem instanceof PropertyListItem) {
					final PropertyListItem propertyListItem = (PropertyListItem) listItem;
					final ListItem viewModel = propertyListItem.getListItem();
					if (viewModel instanceof PatternFabric) {
						removePatternFabric((PatternFabric) viewModel);
					}
					if (viewModel instanceof Yarn) {
						removeYarn((Yarn) viewModel);
					}
				}
				if (listItem instanceof Thumbnail) {
					removeThumbnail((Thumbnail) listItem);
				}
				break;
			
			case Help: {
				// Each section header has its own help text. Only the attachment help is given the
				// pattern, not just the mode.
				if (listItem instanceof PropertyListItem) {
					final PropertyListItem propertyListItem = (PropertyListItem) listItem;
					if (propertyListItem.getPropertyType() == PropertyType.AttachmentHeader) {
						final CharSequence message = HelpHelper.getHelpMessageForPatternAttachmentsSection(mControllerMode, mPattern);
						final AlertDialog alertDialog = new AlertDialog(listItem.getHeadlineText(), message);
						alertDialog.show();
					} else if (propertyListItem.getPropertyType() == PropertyType.DetailHeader) {
						final CharSequence message = HelpHelper.getHelpMessageForPatternDetailsSection(mControllerMode);
						final AlertDialog alertDialog = new AlertDialog(listItem.getHeadlineText(), message);
						alertDialog.show();
					} else if (propertyListItem.getPropertyType() == PropertyType.PatternFabricHeader) {
						final CharSequence message = HelpHelper.getHelpMessageForPatternFabricsSection(mControllerMode);
						final AlertDialog alertDialog = new AlertDialog(listItem.getHeadlineText(), message);
						alertDialog.show();
					} else if (propertyListItem.getPropertyType() == PropertyType.YarnHeader) {
						final CharSequence message = HelpHelper.getHelpMessageForPatternYarnsSection(mControllerMode);
						final AlertDialog alertDialog = new AlertDialog(listItem.getHeadlineText(), message);
						alertDialog.show();
					}
				}
				break;
			}
		}
	}
	
	/**
	 * A new thumbnail is built from the picked bytes. It has id 0, the pattern's current id (which
	 * may be 0 for an unsaved pattern) and the next free sequence number. It is then added to the
	 * list and shown.
	 */
	@Override
	public void didPickAttachment(byte[] attachment, String fileName, AttachmentType attachmentType) {
		final Thumbnail newThumbnail = new Thumbnail(0, fileName, mPattern.getId(), getNextThumbnailSequenceNo(), attachment, 0, attachmentType.getInt(), 0);
		addThumbnail(newThumbnail);
	}
	
	@Override
	public String getToolbarTitle() {
		// Add and Edit modes show fixed titles. Any other mode shows the pattern's model text.
		switch (mControllerMode) {
			case Add:
				return SharedApplication.getActivity().getString(R.string.add_pattern);
			case Edit:
				return SharedApplication.getActivity().getString(R.string.edit_pattern);
			default:
				return mPattern.getModel();
		}
	}
	
	@Override
	public Menu getToolbarMenu(Toolbar toolbar) {
		// View mode offers Edit and Delete, while editable modes offer Done. Help follows the user
		// setting.
		toolbar.inflateMenu(R.menu.menu_property_list);
		final Menu menu = toolbar.getMenu();
		SharedApplication.setMenuItemVisible(menu, R.id.menu_edit, !mControllerMode.isEditable());
		SharedApplication.setMenuItemVisible(menu, R.id.menu_done, mControllerMode.isEditable());
		SharedApplication.setMenuItemVisible(menu, R.id.menu_delete, !mControllerMode.isEditable());
		SharedApplication.setMenuItemVisible(menu, R.id.menu_help, Settings.getInstance().isShowHelp());
		return super.getToolbarMenu(toolbar);
	}
	
	@Override
	protected Drawable getToolbarNavigationIcon() {
		if (mControllerMode.isEditable()) {
			return ContextCompat.getDrawable(getSharedActivity(), R.drawable.ic_action_close_dark);
		}
		return super.getToolbarNavigationIcon();
	}
	
	@Override
	protected View.OnClickListener getToolbarNavigationOnClickListener(final BaseFragment fragment) {
		// Leaving an editable screen through the navigation button calls
		// PatternHelper.cancelPattern before dismissing. In view mode it just dismisses.
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mControllerMode.isEditable()) {
					PatternHelper.cancelPattern(mPattern);
				}
				dismissFragment();
			}
		};
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (item.getItemId() == R.id.menu_edit) {
			// Editing opens a second instance of this fragment in Edit mode, with category id 0 so
			// that no category is added. This screen picks up the saved result through the
			// PatternChanged notification.
			getSharedActivity().pushDialogFragment(newInstance(ControllerMode.Edit, 0, mPattern.getId()));
			return true;
		} else if (item.getItemId() == R.id.menu_done) {
			// Saving happens before the notification is posted. Listeners that reload from the
			// database, including handleNotification here, then see the stored data.
			PatternHelper.savePattern(mPattern, mThumbnails, mDeletedThumbnails, mPatternFabrics, mDeletedPatternFabrics, mYarns, mDeletedYarns);
			getSharedActivity().postNotification(Notification.PatternChanged);
			dismissFragment();
			return true;
		} else if (item.getItemId() == R.id.menu_delete) {
			// The pattern is deleted only after the user confirms the dialog.
			showDeleteDialog(getString(R.string.pattern), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PatternHelper.deletePattern(mPattern);
					dismissFragment();
				}
			});
			return true;
		}
		return super.onMenuItemClick(item);
	}
	
	@Override
	public CharSequence getHelpMessage() {
		return HelpHelper.getHelpMessageForPattern(mControllerMode);
	}
	
	// NotificationListener interface implementation
	
	private void refreshPictureList() {
		// The picture row is found by an id equal to PictureList's int value, and it is absent
		// when the grid row was left out. The row receives a fresh copy of the thumbnails.
		PropertyListItem pictureListItem = mListAdapter.getListItemById(PropertyType.PictureList.getInt());
		if (pictureListItem != null) {
			ArrayList<GridListItem> pictures = new ArrayList<>(mThumbnails);
			pictureListItem.setListItems(pictures);
		}
	}
	
	@Override
	public void handleNotification(Notification notification) {
		// Any pattern, fabric or yarn change reloads the pattern from the database by id. All
		// three lists are replaced whatever the app type, so in-memory edits are replaced by
		// stored data. The deleted lists are left as they are.
		switch (notification) {
			case PatternChanged:
			case PatternFabricChanged:
			case YarnChanged:
				mPattern = SharedApplication.getDBHelper().getPatternById(mPattern.getId());
				if (mPattern != null) {
					mThumbnails = mPattern.getThumbnails();
					mPatternFabrics = mPattern.getPatternFabrics();
					mYarns = mPattern.getYarns();
					refreshPictureList();
					mListAdapter.setListItems(getListItems());
					updateToolbar();
				} else {
					// Pattern was deleted
					dismissFragment();
				}
				break;
				
			// After a database restore the shown pattern may not match stored data, so the screen
			// is simply closed.
			case DatabaseRestored:
				dismissFragment();
				break;
				
			default:
				break;
		}
	}
	
	// PickCategoriesListener interface implementation
	
	@Override
	public boolean hasCategory(Category category) {
		// Lets the category picker pre-check the categories the pattern already has.
		return mPattern.hasCategory(category);
	}
	
	@Override
	public void didPickCategories(ArrayList<Category> categories) {
		// Applies only differences. A checked category the pattern lacks is added, an unchecked
		// one it has is removed, and the rest are left alone. Picking A and B checked with C
		// unchecked, on a pattern holding B and C, adds A, keeps B and removes C.
		for (Category category : categories) {
			if (category.isChecked() && !mPattern.hasCategory(category)) {
				mPattern.addCategory(category);
			} else if (!category.isChecked() && mPattern.hasCategory(category)) {
				mPattern.removeCategory(category);
			}
		}
		mListAdapter.setListItems(getListItems());
	}
	
	@Override
	public boolean isMultiSelect() {
		// The category picker allows several categories to be checked at once.
		return true;
	}

	@Override
	public String getPickCategoriesTitle() {
		// The title is the pick_x format string with the localized categories word inserted.
		return String.format(SharedApplication.getContext().getString(R.string.pick_x), SharedApplication.getContext().getString(R.string.categories));
	}
	
	// OnPickerSelected listener implementation
	
	@Override
	public void onPickerSelected(PropertyListItem propertyListItem, int value1, int value2, int value3, int value4, int value5) {
		// Pickers report up to five values, but every case here reads only value1 and value3.
		// Enum-based properties convert them with fromInt and change nothing when the result is
		// null.
		switch (propertyListItem.getPropertyType()) {
			case Craft: {
				// A value that fromInt does not recognise leaves the craft and the row as they
				// were.
				Craft craft = Craft.fromInt(value1);
				if (craft != null) {
					mPattern.setCraft(craft);
					propertyListItem.setValue(craft.getText());
					mListAdapter.refreshListItem(propertyListItem);
				}
				break;
			}

			case CrochetGauge: {
				// Gauge numbers are stored as picked. value2, value4 and value5 are not used for
				// any property.
				mPattern.setCrochetGaugeCrochets(value1);
				mPattern.setCrochetGaugeRows(value3);
				propertyListItem.setValue(YarnHelper.getCrochetGaugeText(value1, value3));
				mListAdapter.refreshListItem(propertyListItem);
				break;
			}

			case CrochetHook: {
				CrochetHook hookMin = CrochetHook.fromInt(value1);
				CrochetHook hookMax = CrochetHook.fromInt(value3);
				// Both ends must convert to valid hooks. If either fails, neither end is stored.
				if (hookMin != null && hookMax != null) {
					mPattern.setCrochetHookMin(hookMin);
					mPattern.setCrochetHookMax(hookMax);
					propertyListItem.setValue(YarnHelper.getCrochetHookText(hookMin, hookMax));
					mListAdapter.refreshListItem(propertyListItem);
				}
				break;
			}

			// Gauge stitches and rows are stored exactly as picked, and the row text is rebuilt
			// from the same two numbers.
			case KnittingGauge: {
				mPattern.setKnittingGaugeStitches(value1);
				mPattern.setKnittingGaugeRows(value3);
				propertyListItem.setValue(YarnHelper.getKnittingGaugeText(value1, value3));
				mListAdapter.refreshListItem(propertyListItem);
				break;
			}

			case KnittingNeedle: {
				KnittingNeedle needleMin = KnittingNeedle.fromInt(value1);
				KnittingNeedle needleMax = KnittingNeedle.fromInt(value3);
				// As with hooks, the needle range is stored only when both ends convert.
				if (needleMin != null && needleMax != null) {
					mPattern.setKnittingNeedleMin(needleMin);
					mPattern.setKnittingNeedleMax(needleMax);
					propertyListItem.setValue(YarnHelper.getKnittingNeedleText(needleMin, needleMax));
					mListAdapter.refreshListItem(propertyListItem);
				}
				break;
			}

			default:
				break;
		}
	}
	
	// PatternFabricAddedListener interface implementation
	
	@Override
	public void didAddPatternFabric(PatternFabric patternFabric) {
		// The new fabric is appended and the list is rebuilt so its row appears under the fabric
		// header.
		mPatternFabrics.add(patternFabric);
		mListAdapter.setListItems(getListItems());
	}
	
	@Override
	public void didEditUnsavedPatternFabric() {
		// No list change is made here. Rebuilding the rows re-reads the fabrics already held in
		// mPatternFabrics.
		mListAdapter.setListItems(getListItems());
	}
	
	// YarnAddedListener interface implementation
	
	@Override
	public void didAddYarn(Yarn yarn) {
		// The new yarn is appended and the rows are rebuilt so it appears under the yarn header.
		mYarns.add(yarn);
		mListAdapter.setListItems(getListItems());
	}
	
	@Override
	public void didEditUnsavedYarn() {
		// As with unsaved fabrics, only the rows are rebuilt from the yarns already in mYarns.
		mListAdapter.setListItems(getListItems());
	}
}
