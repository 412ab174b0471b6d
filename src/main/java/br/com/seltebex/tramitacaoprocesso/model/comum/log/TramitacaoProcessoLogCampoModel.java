/*
 * JPA entity for one changed field of an audit log entry, mapped to LOGCAMPO, holding the field
 * name with its previous and new values. Each row belongs to one TramitacaoProcessoLogModel
 * through the IDLOG foreign key, and equality uses only idLogCampo.
 */
package br.com.seltebex.tramitacaoprocesso.model.comum.log;

import br.com.seltebex.utils.dao.interfaces.ILog;
import br.com.seltebex.utils.dao.interfaces.ILogCampo;

import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.util.UUID;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.validator.constraints.Length;

@Entity
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Table(name = "LOGCAMPO")
public class TramitacaoProcessoLogCampoModel implements Serializable, ILogCampo {

    private static final long serialVersionUID = 1L;

    @Id
    @EqualsAndHashCode.Include
    @GenericGenerator(name = "TramitacaoProcessoLogCampoModelUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
    @GeneratedValue(generator = "TramitacaoProcessoLogCampoModelUUIDGenerator")
    private UUID idLogCampo;

    /**
     * This side owns the foreign key, so the row is linked to its log only through this field; it
     * is loaded lazily on first access.
     */
    @NotNull
    @JoinColumn(name = "IDLOG")
    @ManyToOne(fetch = FetchType.LAZY)
    private TramitacaoProcessoLogModel log;

    @NotBlank
    @Length(max = 50)
    private String nomeCampo;

    @Length(max = 255)
    private String valorAnterior;

    @Length(max = 255)
    private String valorNovo;

    /**
     * Takes the ILog interface type and casts it, so any other ILog implementation fails with
     * ClassCastException.
     */
    public void setLog(ILog log) {
        this.log = (TramitacaoProcessoLogModel) log;
    }
}
