package com.tornevo.materia.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.tornevo.materia.data.entity.DoseTime
import com.tornevo.materia.data.entity.Interaction
import com.tornevo.materia.data.entity.Medication
import com.tornevo.materia.data.relation.MedicationWithDetails
import java.time.LocalTime
import kotlinx.coroutines.flow.Flow

@Dao
abstract class MedicationDao {

    @Transaction
    @Query("SELECT * FROM medications ORDER BY name COLLATE NOCASE")
    abstract fun observeAll(): Flow<List<MedicationWithDetails>>

    @Transaction
    @Query("SELECT * FROM medications WHERE active = :active ORDER BY name COLLATE NOCASE")
    abstract fun observeByActive(active: Boolean): Flow<List<MedicationWithDetails>>

    @Transaction
    @Query("SELECT * FROM medications WHERE id = :id")
    abstract fun observeMedication(id: Long): Flow<MedicationWithDetails?>

    @Transaction
    @Query("SELECT * FROM medications WHERE id = :id")
    abstract suspend fun getMedication(id: Long): MedicationWithDetails?

    @Transaction
    @Query("SELECT * FROM medications ORDER BY id")
    abstract suspend fun getAll(): List<MedicationWithDetails>

    @Query("SELECT * FROM medications WHERE active = :active")
    abstract suspend fun getByActive(active: Boolean): List<Medication>

    @Query("SELECT time FROM dose_times WHERE medicationId = :medId ORDER BY time")
    abstract suspend fun getTimes(medId: Long): List<LocalTime>

    @Query("UPDATE medications SET active = :active WHERE id = :id")
    abstract suspend fun setActive(id: Long, active: Boolean)

    /** Its times, interactions and dose log go with it (foreign keys cascade). */
    @Delete
    abstract suspend fun delete(med: Medication)

    @Insert
    protected abstract suspend fun insert(med: Medication): Long

    @Update
    protected abstract suspend fun update(med: Medication)

    @Insert
    protected abstract suspend fun insertTimes(times: List<DoseTime>)

    @Insert
    protected abstract suspend fun insertInteractions(interactions: List<Interaction>)

    @Query("DELETE FROM dose_times WHERE medicationId = :medId")
    protected abstract suspend fun deleteTimes(medId: Long)

    @Query("DELETE FROM interactions WHERE medicationId = :medId")
    protected abstract suspend fun deleteInteractions(medId: Long)

    @Query("DELETE FROM medications")
    protected abstract suspend fun deleteAll()

    /** Inserts a new medication (id 0) or updates it, and replaces its times and interactions. */
    @Transaction
    open suspend fun save(med: Medication, times: List<LocalTime>, interactions: List<InteractionDraft>): Long {
        val id = if (med.id == 0L) insert(med) else med.id.also { update(med) }
        deleteTimes(id)
        insertTimes(times.map { DoseTime(medicationId = id, time = it) })
        deleteInteractions(id)
        insertInteractions(interactions.map { Interaction(medicationId = id, label = it.label, otherMedicationId = it.otherMedicationId) })
        return id
    }

    /**
     * Wipes everything (the child tables cascade) and inserts the imported medications. An
     * interaction links to the imported medication whose name matches its otherName, ignoring case.
     */
    @Transaction
    open suspend fun replaceAll(meds: List<ImportedMed>) {
        deleteAll()
        val ids = meds.map { insert(it.med.copy(id = 0)) }
        val idByName = HashMap<String, Long>()
        meds.forEachIndexed { i, m -> idByName.putIfAbsent(m.med.name.lowercase(), ids[i]) }
        meds.forEachIndexed { i, m ->
            insertTimes(m.times.distinct().map { DoseTime(medicationId = ids[i], time = it) })
            insertInteractions(
                m.interactions.map {
                    Interaction(
                        medicationId = ids[i],
                        label = it.label,
                        otherMedicationId = it.otherName?.let { name -> idByName[name.lowercase()] },
                    )
                }
            )
        }
    }
}
