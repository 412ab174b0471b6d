/*
 * JPA entity for an audit log entry in table LOG, recording the user, time, action, table name,
 * primary-key value and IP. Its changed fields live in TramitacaoProcessoLogCampoModel rows that
 * point back here, and equality uses only idLog.
 */
package br.com.seltebex.tramitacaoprocesso.model.comum.log;

import br.com.seltebex.utils.dao.interfaces.ILog;
import br.com.seltebex.utils.dao.interfaces.ILogCampo;
import br.com.seltebex.utils.dao.interfaces.TipoDeLog;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.validator.constraints.Length;

@Entity
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Table(name = "LOG")
public class TramitacaoProcessoLogModel implements Serializable, ILog {

    private static final long serialVersionUID = 1L;

    @Id
    @EqualsAndHashCode.Include
    @GenericGenerator(name = "TramitacaoProcessoLogModelUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
    @GeneratedValue(generator = "TramitacaoProcessoLogModelUUIDGenerator")
    private UUID idLog;

    @NotNull
    private UUID idUsuario;

    @NotNull
    private Timestamp data;

    /**
     * Stored as the constant's ordinal, so reordering or inserting TipoDeLog constants changes how
     * existing rows are read.
     */
    @NotNull
    @Enumerated(EnumType.ORDINAL)
    private TipoDeLog acao;

    @NotNull
    @Length(max = 255)
    private String nomeTabela;

    @NotNull
    @Length(max = 255)
    private String valorChavePrimaria;

    @Length(max = 50)
    private String ip;

    /**
     * Inverse side mapped by the campo's log field; adding a campo here does not set its IDLOG,
     * which needs setLog on the campo.
     */
    @OneToMany(mappedBy = "log")
    private Set<TramitacaoProcessoLogCampoModel> campos;

    /**
     * Copies the given set into a new HashSet, casting each element, so later changes to the
     * argument are not seen here; null clears the set.
     */
    public void setCampos(Set<? extends ILogCampo> campos) {
        if (campos == null) {
            this.campos = null;
        } else {
            this.campos = new HashSet<>();
            for (ILogCampo campo : campos) {
                this.campos.add((TramitacaoProcessoLogCampoModel) campo);
            }
        }
        
    }
}
