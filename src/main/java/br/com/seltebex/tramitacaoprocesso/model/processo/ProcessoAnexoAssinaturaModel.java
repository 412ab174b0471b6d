/*
 * JPA entity for one signature on a process attachment. It links the signature to its attachment,
 * etapa, occurrence, reception record and decree article, and keeps signer, issuer, validity
 * window, hash and raw signature. Creation, update and logical-deletion audit fields are included.
 * The signed content is held either inline in anexoAssinado or in a file named by nomeArqLocal,
 * with its mime kept separately.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo;

import br.com.seltebex.tramitacaoprocesso.model.artigodecretoassinatura.ArtigoDecretoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.comum.GravaArquivo;
import br.com.seltebex.tramitacaoprocesso.model.comum.RecuperaArquivo;
import br.com.seltebex.tramitacaoprocesso.model.documento.AnexoAssinaturaWrapper;
import br.com.seltebex.tramitacaoprocesso.model.documento.AnexoWrapper;
import br.com.seltebex.tramitacaoprocesso.model.integracao.RegistroRecepcaoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcessoModel;
import br.com.seltebex.utils.dao.interfaces.EntidadeComLogEExclusaoLogica;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.Lob;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "PROCESSOANEXOASSINATURA")
@Getter
@Setter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ProcessoAnexoAssinaturaModel implements EntidadeComLogEExclusaoLogica, AnexoAssinaturaWrapper {

    /**
     * Values come from the UuidAtribuivelOuGerado generator and are stored as character UUIDs.
     * This is the only field used by equals and hashCode.
     */
    @Id
    @Column(name = "IDPROCESSOANEXOASSINATURA")
    @GenericGenerator(name = "ProcessoAnexoAssinaturaUUIDGenerator", strategy = "br.com.seltebex.tramitacaoprocesso.model.comum.UuidAtribuivelOuGerado")
    @GeneratedValue(generator = "ProcessoAnexoAssinaturaUUIDGenerator")
    @Type(type = "uuid-char")
    @EqualsAndHashCode.Include
    private UUID idProcessoAnexoAssinatura;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "IDPROCESSOANEXO")
    private ProcessoAnexoModel anexo;

    /**
     * The value ProcessoAnexoAssinaturaComparator sorts by.
     */
    private Integer codigo;

    /**
     * The generated setter is disabled. The only writer shown, setAnexoAssinado(String, String),
     * stores the content in a file and never sets this column.
     */
    @Lob
    @Setter(AccessLevel.NONE)
    private byte[] anexoAssinado;

    @Length(max = 250)
    private String assinador;

    @Length(max = 250)
    private String emissor;

    private Timestamp inicioValidade;

    private Timestamp fimValidade;

    @Length(max = 250)
    private String hashAnexoAssinado;

    @Lob
    private byte[] assinatura;

    @NotNull
    @Type(type = "uuid-char")
    private UUID idUsuarioCriador;

    @NotNull
    private Timestamp dataCriacao;

    @Type(type = "uuid-char")
    private UUID idUsuarioAtualizador;

    private Timestamp dataAtualizacao;

    @Type(type = "uuid-char")
    private UUID idUsuarioExcluidor;

    private Timestamp dataExclusao;

    @ManyToOne
    @JoinColumn(name = "IDREGISTRORECEPCAO")
    private RegistroRecepcaoModel registroRecepcao;

    @NotNull
    @ManyToOne
    @JoinColumn(name = "IDETAPAPROCESSO")
    private EtapaProcessoModel etapaProcesso;

    @Length(max = 100)
    private String nomeArqLocal;

    @Length(max = 100)
    private String mime;

    @ManyToOne
    @JoinColumn(name = "IDPROCESSOOCORRENCIA")
    private ProcessoOcorrenciaModel processoOcorrencia;

    @ManyToOne
    @JoinColumn(name = "IDARTIGODECRETOASSINATURA")
    private ArtigoDecretoAssinaturaModel artigoDecretoAssinatura;

    @Length(max = 100)
    @Column(name = "NOMEARQLOCALHISTORICO")
    private String nomeArqLocalHistorico;

    /**
     * Inline bytes take priority and are decoded as ISO-8859-1, which maps each byte to one char.
     * Otherwise the result is rebuilt as mime, a comma, then the backup file's text, mirroring the
     * prefix,content form that setAnexoAssinado splits.
     */
    public String getAnexoAssinado(final String diretorio) {
        if (anexoAssinado != null) {
            return new String(anexoAssinado, StandardCharsets.ISO_8859_1);
        }

        return mime + "," + new RecuperaArquivo().downloadBackup(nomeArqLocal, diretorio);
    }

    /**
     * The text before the first comma becomes mime. For 'abc,xyz', mime is 'abc'; with no comma,
     * the whole string becomes mime. The full string is then written under the linked attachment's
     * name, so anexo must already be set. If anexoAssinado already holds bytes, the getter keeps
     * returning them instead of this file.
     */
    public void setAnexoAssinado(final String anexo, final String diretorio) {
        mime = anexo.split(",")[0];
        nomeArqLocal = new GravaArquivo().gravarArquivo(anexo, this.anexo.getNome(), diretorio);
    }

    /**
     * The signature date is the record's creation timestamp.
     */
    @Override
    public Timestamp getDataAssinatura() {
        return dataCriacao;
    }

    /**
     * Exposes the lazily loaded attachment, so reading through it may trigger a load within the
     * persistence context.
     */
    @Override
    public AnexoWrapper getAnexoWrapper() {
        return anexo;
    }
}
