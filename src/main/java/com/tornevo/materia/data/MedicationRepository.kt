package com.tornevo.materia.data

import com.tornevo.materia.data.dao.DoseLogDao
import com.tornevo.materia.data.dao.ImportedMed
import com.tornevo.materia.data.dao.InteractionDraft
import com.tornevo.materia.data.dao.MedicationDao
import com.tornevo.materia.data.entity.CourseType
import com.tornevo.materia.data.entity.DoseLog
import com.tornevo.materia.data.entity.Medication
import com.tornevo.materia.data.relation.MedicationWithDetails
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.flow.Flow

/** The app's one way to the database: medications with their times and interactions, and dose logs. */
class MedicationRepository(
    private val dao: MedicationDao,
    private val doseLogDao: DoseLogDao,
) {
    fun observeAll(): Flow<List<MedicationWithDetails>> = dao.observeAll()

    fun observeActive(): Flow<List<MedicationWithDetails>> = dao.observeByActive(true)

    fun observeMedication(id: Long): Flow<MedicationWithDetails?> = dao.observeMedication(id)

    suspend fun getMedication(id: Long): MedicationWithDetails? = dao.getMedication(id)

    /** Returns the medication's id, new or as it was. */
    suspend fun saveMedication(med: Medication, times: List<LocalTime>, interactions: List<InteractionDraft>): Long =
        dao.save(med, times, interactions)

    suspend fun setActive(id: Long, active: Boolean) = dao.setActive(id, active)

    suspend fun deleteMedication(med: Medication) = dao.delete(med)

    suspend fun exportAll(): List<MedicationWithDetails> = dao.getAll()

    /** Active medications that have a schedule, and so alarms. */
    suspend fun getActiveScheduled(): List<Medication> =
        dao.getByActive(true).filter { it.courseType != CourseType.AS_NEEDED }

    suspend fun getTimesFor(id: Long): List<LocalTime> = dao.getTimes(id)

    suspend fun replaceAll(meds: List<ImportedMed>) = dao.replaceAll(meds)

    fun observeLogs(date: LocalDate): Flow<List<DoseLog>> = doseLogDao.observeForDate(date)

    suspend fun markTaken(medId: Long, date: LocalDate, time: LocalTime) =
        doseLogDao.insert(DoseLog(medicationId = medId, date = date, scheduledTime = time))

    suspend fun markSkipped(medId: Long, date: LocalDate, time: LocalTime) =
        doseLogDao.insert(DoseLog(medicationId = medId, date = date, scheduledTime = time, skipped = true))

    /** Back to "not taken yet". */
    suspend fun clearMark(medId: Long, date: LocalDate, time: LocalTime) = doseLogDao.delete(medId, date, time)
}
