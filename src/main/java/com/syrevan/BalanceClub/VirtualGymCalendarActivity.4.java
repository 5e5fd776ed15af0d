package com.syrevan.BalanceClub;

import android.support.v4.app.Fragment;
import android.widget.ImageView;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.syrevan.BalanceClub.library.Filtro;
import com.syrevan.BalanceClub.library.ManagerUtilities;
import com.syrevan.BalanceClub.library.ProgressBuilder;
import com.syrevan.BalanceClub.library.StringUtils;
import com.syrevan.BalanceClub.library.TipoFiltros;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class VirtualGymCalendarActivity extends Fragment implements WeekView.EventClickListener, WeekView.EventLongPressListener, WeekView.EmptyViewLongPressListener, ManagerUtilities.Observer {
	private HashMap<String, List<WeekViewEvent>> events;

	ImageView imageViewFilterList;

	//filtros
	private HashMap<String, List<WeekViewEvent>> eventsFiltered;
	
	/**
	 * Maps filter table name to item id to enabled flag.
	 */
	private HashMap<String, HashMap<Integer, Boolean>> dynamicFilter;
	/**
	 * A filter whose active flag is false lets every event through for that table.
	 */
	private HashMap<String, TipoFiltros> allFiltersByTableName;
	private ArrayList<TipoFiltros> allFilters;
	private HashMap<String, List<Filtro>> dynamicFilterKeys;
	/**
	 * Member-number ranges used by the member-type filter. Both bounds are exclusive.
	 */
	Integer minNumSocioEmployee;
	Integer maxNumSocioEmployee;
	Integer minNumSocioGuest;
	Integer maxNumSocioGuest;
	private String searchTerm;

	public HashMap<String, Integer> cargosId;
	public WeekView mWeekView;


	/**
	 * Rebuilds eventsFiltered from events. Every day key gets an entry, empty when nothing passes,
	 * and the week view is redrawn afterwards.
	 */
	private void filterEvents() {
		eventsFiltered.clear();
		// A non-empty search marks the filter icon as selected.
		if (!searchTerm.equals("")) {
			imageViewFilterList.setBackgroundResource(R.drawable.circle_white);
			imageViewFilterList.setImageResource(R.drawable.filtros_selec_18);
		}
		setPinnedFilters();
		Integer searchTermNumber;
		if (isInteger(searchTerm)) {
			searchTermNumber = Integer.parseInt(searchTerm);
		} else {
			searchTermNumber = -1;
			// Accents are stripped only from a text search, and the field itself is overwritten.
			// -1 marks a search term that is not a member number.
			searchTerm = StringUtils.stripAccents(searchTerm);
		}
		// Iterates over a copy of the keys.
		for (Object daysEvents : new ArrayList<String>(events.keySet())) {
			List<WeekViewEvent> daysEvent = events.get(daysEvents);
			List<WeekViewEvent> daysEventClone = new ArrayList<WeekViewEvent>();
			for (WeekViewEvent event : daysEvent) {
				if (event.getTaskDetails().get("type").equals("S")) {
					Integer idGabinetes = Integer.parseInt(event.getTaskDetails().get("idGabinetes"));
					// A non-empty search term hides every room event.
					if (!searchTerm.equals("")) {

					} else {
						try {
							// Reading this line unboxes the enabled flag, so a room id missing
							// from the filter throws and the event is dropped.
							if (!(dynamicFilter.get("relacaoFiltrosGabinetes").get(idGabinetes)) && ((allFiltersByTableName.get("relacaoFiltrosGabinetes") == null) || (allFiltersByTableName.get("relacaoFiltrosGabinetes").active != false))) {

							} else {
								//verifica filtros extra
								if (allExtraFilter || dispExtraFilter) daysEventClone.add(event);
							}
						} catch (Exception ignored) {

						}
					}
				} else if (event.getTaskDetails().get("type").equals("B")) {
					Integer idtipoHorario = Integer.parseInt(event.getTaskDetails().get("idtipoHorario"));
					String[] employees = event.getTaskDetails().get("employees").split(";");
					String[] taskTypes = event.getTaskDetails().get("taskTypes").split(";");
					String[] scheduleTypes = event.getTaskDetails().get("scheduleTypes").split(";");

					Boolean pass = false;
					if (allFiltersByTableName.get("relacaoFiltrosFuncionarios").active) {
						// One enabled employee id is enough. Non-numeric entries, such as the
						// empty string from an empty list, are skipped.
						for (int i = 0; i < employees.length; i++) {
							try {
								int index = Integer.parseInt(employees[i]);
								HashMap<Integer, Boolean> filter = dynamicFilter.get("relacaoFiltrosFuncionarios");
								if (filter.containsKey(index) && filter.get(index)) {
									pass = true;
								}
							} catch (NumberFormatException nfe) {
							};

							if (pass) {
								break;
							}
						}
					} else {
						pass = true;
					}

					if (pass) {
						if (allFiltersByTableName.get("relacaoFiltrosTipoTarefa").active) {
							for (int i = 0; i < taskTypes.length; i++) {
								try {
									int index = Integer.parseInt(taskTypes[i]);
									HashMap<Integer, Boolean> filter = dynamicFilter.get("relacaoFiltrosTipoTarefa");
									if (filter.containsKey(index) && filter.get(index)) {
										pass = true;
									}
								} catch (NumberFormatException nfe) {
								};

								if (pass) {
									break;
								}
							}
						} else {
							pass = true;
						}
					}

					if (pass) {
						if (allFiltersByTableName.get("relacaoFiltrosTipoHorario").active) {
							for (int i = 0; i < scheduleTypes.length; i++) {
								try {
									int index = Integer.parseInt(scheduleTypes[i]);
									HashMap<Integer, Boolean> filter = dynamicFilter.get("relacaoFiltrosTipoHorario");
									if (filter.containsKey(index) && filter.get(index)) {
										pass = true;
									}
								} catch (NumberFormatException nfe) {
								};

								if (pass) {
									break;
								}
							}
						} else {
							pass = true;
						}
					}

					if (searchTerm.equals("")) {
						if ((dynamicFilter.get("relacaoFiltrosTipoHorario").get(idtipoHorario) || (!allFiltersByTableName.get("relacaoFiltrosTipoHorario").active)) && pass) {
							//verifica filtros extra
							if (allExtraFilter || dispExtraFilter) daysEventClone.add(event);
						}
					}
				} else {

					try {
						// An unknown employee id unboxes null and throws. The catch below then
						// drops the event.
						Boolean validEmployee = dynamicFilter.get("relacaoFiltrosFuncionarios").get(Integer.parseInt(event.getTaskDetails().get("numFuncionarioResponsavel")));
						if (!validEmployee) {
							// If the responsible employee is not enabled, any one enabled
							// comma-separated secondary employee is enough.
							if (event.getTaskDetails().containsKey("numFuncionarioSecundario")) {
								String[] secondaryEmployees = event.getTaskDetails().get("numFuncionarioSecundario").split(",");
								for (String secondaryEmployee : secondaryEmployees) {
									try {
										if (dynamicFilter.get("relacaoFiltrosFuncionarios").get(Integer.parseInt(secondaryEmployee))) {
											validEmployee = true;
											break;
										}
									} catch (Exception ignored) {

									}
								}
							}
						}

						if (validEmployee || !allFiltersByTableName.get("relacaoFiltrosFuncionarios").active) {
							// Events without cargoResponsavel skip the role filter. cargosId maps
							// the role name to its filter id.
							if (!event.getTaskDetails().containsKey("cargoResponsavel") || (dynamicFilter.get("relacaoFiltrosCodCargo").get(cargosId.get(event.getTaskDetails().get("cargoResponsavel"))) || (!allFiltersByTableName.get("relacaoFiltrosCodCargo").active))) {
								if (event.getTaskDetails().get("type").equals("T") || event.getTaskDetails().get("type").equals("TT") || event.getTaskDetails().get("type").equals("TP")) {
									String[] profiles = event.getTaskDetails().get("profiles").split(",");

									boolean profileValid = false;

									if (allFiltersByTableName.get("relacaoFiltrosPerfis").active) {
										for (String profile : profiles) {
											try {
												if(dynamicFilter.get("relacaoFiltrosPerfis").get(Integer.parseInt(profile))) {
													profileValid = true;
													break;
												}
											} catch (Exception ignored) {

											}
										}
									} else {
										profileValid = true;
									}

									Boolean statusClienteValid = true;
									if (!allFiltersByTableName.get("relacaoFiltrosStatusClientes").active || dynamicFilter.get("relacaoFiltrosStatusClientes").get(Integer.parseInt(event.getTaskDetails().get("idStatusClientes")))) statusClienteValid = true;
									else statusClienteValid = false;
									int numSocio = Integer.parseInt(event.getTaskDetails().get("numSocio"));

									boolean validSocioFilter = false;

									// Member-type filter: id 1 keeps numbers outside both ranges,
									// id 2 keeps numbers inside the employee range, and id 3 keeps
									// numbers inside the guest range. One active type that matches
									// is enough. Bounds are exclusive, so with an employee range
									// of 0 to 1000, member 1000 is not an employee.
									if (allFiltersByTableName.get("relacaoFiltrosTipoSocio").active) {
										for (Filtro typeFilter : dynamicFilterKeys.get("relacaoFiltrosTipoSocio")) {
											if (typeFilter.id == 1 && typeFilter.active) {
												if (numSocio > minNumSocioEmployee && numSocio < maxNumSocioEmployee) {
													continue;
												} else if (numSocio > minNumSocioGuest && numSocio < maxNumSocioGuest) {
													continue;
												}
											} else if (typeFilter.id == 2 && typeFilter.active) {
												if (!(numSocio > minNumSocioEmployee && numSocio < maxNumSocioEmployee)) {
													continue;
												}
											} else if (typeFilter.id == 3 && typeFilter.active) {
												if (!(numSocio > minNumSocioGuest && numSocio < maxNumSocioGuest)) {
													continue;
												}
											} else {
												continue;
											}

											validSocioFilter = true;
										}
									} else {
										validSocioFilter = true;
									}

									boolean validExtraFilter = true;

									for (TipoFiltros extraFilter : allFilters) {
										// Only filters whose tableName is the text "null" are
										// extra filters. The others are applied through
										// dynamicFilter.
										if (!extraFilter.tableName.equals("null")) continue;
										if (extraFilter.active != false) {

											// An empty result means the filter has no value set,
											// so it is ignored.
											if (extraFilter.filterResult.equals("")) continue;

											SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

											// 11 checks the registration date, 18 the last change
											// and 12 the date part of the last entry. 42 is the
											// birthday month/day filter.
											if (extraFilter.idTiposFiltro == 11 || extraFilter.idTiposFiltro == 12 || extraFilter.idTiposFiltro == 18 || extraFilter.idTiposFiltro == 42) {
												if (extraFilter.idTiposFiltro == 42) {
													//filtro aniversário
													Date birthDate;
													try {
														birthDate = dateFormat.parse(event.getTaskDetails().get("dataDeNascimento"));
													} catch (Exception ignored) {
														continue;
													}
													SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
													SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
													Integer month = Integer.parseInt(monthFormat.format(birthDate));
													Integer day = Integer.parseInt(dayFormat.format(birthDate));

													ArrayList<Integer> months = new ArrayList<>();
													ArrayList<Integer> days = new ArrayList<>();

													String receivedData = extraFilter.filterResult;
													// The first '#' section holds months and the second
													// holds days, each '$'-separated once "CB?ID=0" is
													// removed. Unparsable parts are skipped.
													String[] receivedDataTags = receivedData.split("#");

													for (int i = 0; i < receivedDataTags.length; i++) {
														try {
															String tagLine[] = receivedDataTags[i].replace("CB?ID=0", "").split("\\$");
															if (i == 0) {
																for (int j = 0; j < tagLine.length; j++) {
																	if (!tagLine[j].equals("")) {
																		months.add(Integer.parseInt(tagLine[j]));
																	}
																}
															} else if (i == 1) {
																for (int j = 0; j < tagLine.length; j++) {
																	if (!tagLine[j].equals("")) {
																		days.add(Integer.parseInt(tagLine[j]));
																	}
																}
															}
														} catch (Exception ignored) {
														}
													}

													Boolean foundMonth = false;
													Boolean foundDay = false;
													// An empty list, or one holding only 0, matches any
													// month. The same rule applies to days.
													if (months.size() == 0 || (months.size() == 1 && months.get(0) == 0)) {
														foundMonth = true;
													} else if (months.contains(month)) {
														foundMonth = true;
													}

													if (days.size() == 0 || (days.size() == 1 && days.get(0) == 0)) {
														foundDay = true;
													} else if (days.contains(day)) {
														foundDay = true;
													}

													if (!foundMonth || !foundDay) {
														validExtraFilter = false;
													}
												} else {
													// dates[1] and dates[2] are the inclusive lower and
													// upper bounds, and dates[0] is not read. A parse
													// failure leaves the event valid.
													String[] dates = extraFilter.filterResult.split("\\$");
													try {
														Date minDate = dateFormat.parse(dates[1]);
														Date maxDate = dateFormat.parse(dates[2]);
														Date eventDate;

														if (extraFilter.idTiposFiltro == 11) {
															eventDate = dateFormat.parse(event.getTaskDetails().get("dataInscricao"));
														} else if (extraFilter.idTiposFiltro == 18) {
															eventDate = dateFormat.parse(event.getTaskDetails().get("dataUltimaAlteracao"));
														} else {
															eventDate = dateFormat.parse(event.getTaskDetails().get("dataUltimaEntrada").split(" ")[0]);
														}


														if (eventDate.before(minDate) || eventDate.after(maxDate)) {
															validExtraFilter = false;
														}
													} catch (Exception ignored) {
													}
												}
											} else if (extraFilter.idTiposFiltro == 15) {
												// This parse sits outside the inner try, so a bad
												// birth date reaches the outer catch and drops the
												// event.
												Date birthDate = dateFormat.parse(event.getTaskDetails().get("dataDeNascimento"));
												try {
													Calendar today = Calendar.getInstance();
													Calendar fod = Calendar.getInstance();
													fod.setTime(birthDate);

													// Starts as the calendar-year difference and loses
													// one when the birthday appears not yet reached this
													// year.
													int difYear = today.get(Calendar.YEAR) - fod.get(Calendar.YEAR);
													if ((fod.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR) > 3) || (fod.get(Calendar.MONTH) > today.get(Calendar.MONTH))) {
														difYear--;
													} else if ((fod.get(Calendar.MONTH) == today.get(Calendar.MONTH)) && (fod.get(Calendar.DAY_OF_MONTH) > today.get(Calendar.DAY_OF_MONTH))) {
														difYear--;
													}

													String receivedData = extraFilter.filterResult;
													String[] receivedDataArray = receivedData.split("#");
													// Operation 1 requires an exact age, 2 a minimum and
													// 3 a maximum. With operation 2 and reference 18,
													// age 17 fails.
													int operation = Integer.parseInt(receivedDataArray[0].replace("CB?ID=", ""));
													int referenceAge = Integer.parseInt(receivedDataArray[1].replace("TF_NUM?VALUE=", ""));

													if ((operation == 1 && difYear != referenceAge) || (operation == 2 && difYear < referenceAge) || (operation == 3 && difYear > referenceAge)) {
														validExtraFilter = false;
													}
												} catch (Exception ignored) {
												}
											} else if (extraFilter.idTiposFiltro == 13) {
												// An exact string comparison, so the stored value
												// must be "CHB?INDEX=" followed by the event's isPT
												// value. Filter 14 does the same with archived.
												if (!extraFilter.filterResult.equals("CHB?INDEX" + "=" + event.getTaskDetails().get("isPT"))) {
													validExtraFilter = false;
												}
											} else if (extraFilter.idTiposFiltro == 14) {
												if (!extraFilter.filterResult.equals("CHB?INDEX" + "=" + event.getTaskDetails().get("archived"))) {
													validExtraFilter = false;
												}
											}
										}
									}

									Integer idTipoTarefa = Integer.parseInt(event.getTaskDetails().get("idTipoTarefa"));
									Integer idConfirmacao = Integer.parseInt(event.getTaskDetails().get("idConfirmacao"));

									boolean nameTest = false;

									String name = event.getTaskDetails().get("nome").toUpperCase();

									//every search word must appear in the name, in any order
									String searchCriteria = searchTerm.toUpperCase();
									// Each word becomes a lookahead, so "ana sil" builds
									// ^(?=.*\QANA\E)(?=.*\QSIL\E).*$ and matches "SILVA ANA". An
									// empty term splits to one empty word, which matches every
									// name.
									String[] criteriaWords = searchCriteria.split(" ");

									StringBuilder regexBuilder = new StringBuilder();
									regexBuilder.append("^");
									for (String word : criteriaWords)
										regexBuilder.append("(?=.*" + Pattern.quote(word) + ")");
									regexBuilder.append(".*$");

									if (StringUtils.stripAccents(name).matches(regexBuilder.toString())) {
										nameTest = true;
									}

									//a name match only counts for a non-numeric search term
									if (!(((!(nameTest && (searchTermNumber == -1))) && numSocio != searchTermNumber && !searchTerm.equals("")) || !(dynamicFilter.get("relacaoFiltrosTipoTarefa").get(idTipoTarefa) || (!allFiltersByTableName.get("relacaoFiltrosTipoTarefa").active))
											|| !(dynamicFilter.get("relacaoFiltrosStatusConfirmacao").get(idConfirmacao) || (!allFiltersByTableName.get("relacaoFiltrosStatusConfirmacao").active))
											|| !profileValid || !statusClienteValid || !validExtraFilter || !validSocioFilter)) {
										// The event is kept when the search is empty, the name
										// matches a non-numeric term, or numSocio equals a numeric
										// term. Task type, confirmation status, profile, client
										// status, extra and member-type checks must also hold. A
										// search of "123" matches member 123 only, never a name
										// containing 123.
										if (allExtraFilter || taskExtraFilter) daysEventClone.add(event);
									}
								} else if (event.getTaskDetails().get("type").equals("AG")) {
									Integer idtipoHorario = Integer.parseInt(event.getTaskDetails().get("idtipoHorario"));
									if (searchTerm.equals("")) {
										if (dynamicFilter.get("relacaoFiltrosTipoHorario").get(idtipoHorario) || (!allFiltersByTableName.get("relacaoFiltrosTipoHorario").active)) {
											//verifica filtros extra
											if (allExtraFilter || dispExtraFilter) daysEventClone.add(event);
										}
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			eventsFiltered.put((String) daysEvents, daysEventClone);
		}
		mWeekView.notifyDatasetChanged();
		// The dialog is dismissed only while the hosting activity is still present.
		if (progressDialog != null && getActivity() != null && !getActivity().isFinishing())
			progressDialog.dismissProgressDialog();
	}
	
	/**
	 * Returns false for null as well as non-numeric text.
	 */
	public static boolean isInteger(String s) {
	    try { 
	        Integer.parseInt(s); 
	    } catch(NumberFormatException | NullPointerException e) { 
	        return false; 
	    }
	    // only got here if we didn't return false
	    return true;
	}
	
	/**
	 * allExtraFilter admits every kind of event. taskExtraFilter admits only T, TT and TP tasks,
	 * and dispExtraFilter admits only S, B and AG events.
	 */
	Boolean allExtraFilter, taskExtraFilter, dispExtraFilter;
	private ProgressBuilder progressDialog;
}
