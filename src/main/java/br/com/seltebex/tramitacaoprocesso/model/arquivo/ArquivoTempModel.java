/*
 * Maps the ARQUIVOTEMP table as a JPA entity, one row per temporary file path, keyed by a
 * generated UUID. Lombok's equality uses only that key.
 */
package br.com.seltebex.tramitacaoprocesso.model.arquivo;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.util.UUID;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;

/**
 * The path of a temporary file that the scheduled cleanup of ArquivoController deletes.
 */
@Entity
@Table(name = "ARQUIVOTEMP")
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ArquivoTempModel {

	/**
	 * Hibernate generates a random UUID on persist and stores it as text ("uuid-char"). equals and
	 * hashCode depend on this field alone.
	 */
	@Id
	@EqualsAndHashCode.Include
	@Column(name = "IDARQUIVOTEMP")
	@GenericGenerator(name = "ArquivoTempUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
	@GeneratedValue(generator = "ArquivoTempUUIDGenerator")
	@Type(type = "uuid-char")
	private UUID idArquivoTemp;

	/**
	 * Checked by Bean Validation before the row is written. The column created by Atualizacao428
	 * holds up to 1000 characters.
	 */
	@NotNull
	private String path;

}
