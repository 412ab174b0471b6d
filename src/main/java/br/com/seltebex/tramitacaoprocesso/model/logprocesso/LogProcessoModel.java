/*
 * Maps one row of LOGPROCESSO, recording an action on a process, who took it, from which ip and
 * when. The process link is held twice on the IDPROCESSO column: idProcesso is the writable value,
 * while processo is a read-only many-to-one view, so changing the linked process means setting
 * idProcesso, since setting processo alone writes nothing. Equality uses only the generated id.
 */
package br.com.seltebex.tramitacaoprocesso.model.logprocesso;

import br.com.seltebex.tramitacaoprocesso.controller.log.LogProcessoAcoes;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.sql.Timestamp;
import java.util.UUID;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "LOGPROCESSO")
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class LogProcessoModel {

    @Id
    @Column(name = "IDLOGPROCESSO")
    @GenericGenerator(name = "LogProcessoUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
    @GeneratedValue(generator = "LogProcessoUUIDGenerator")
    @Type(type = "uuid-char")
    @EqualsAndHashCode.Include
    private UUID idLogProcesso;

    @Type(type = "uuid-char")
    private UUID idUsuario;
    private Timestamp data;

    /**
     * Stored as the constant name, which is why the report queries can rebuild it with
     * LogProcessoAcoes.valueOf; renaming a constant leaves rows stored under the old name
     * unreadable there.
     */
    @NotNull
    @Enumerated(EnumType.STRING)
    @Column(name = "ACAO")
    private LogProcessoAcoes acao;

    @Length(max = 50)
    private String ip;

    /**
     * The report and user-list queries read the name from this column directly rather than joining
     * another table.
     */
    @Length(max = 100)
    private String nomeUsuario;

    @NotNull
    @Column(name = "IDPROCESSO")
    @Type(type = "uuid-char")
    private UUID idProcesso;

    @ManyToOne
    @JoinColumn(name = "IDPROCESSO", insertable = false, updatable = false)
    private ProcessoModel processo;
}
