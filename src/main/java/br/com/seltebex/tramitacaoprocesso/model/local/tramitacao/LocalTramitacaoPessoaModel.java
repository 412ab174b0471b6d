/*
 * Maps a LOCALTRAMITACAOPESSOA row that links a person to a tramitação location with a role type,
 * plus audit and reception fields. It is the element type of LocalTramitacaoModel.pessoas, and
 * that collection and this class's localTramitacao both map IDLOCALTRAMITACAO. The two-argument
 * constructor creates a link with the SUPLENTE role, built in memory through
 * TipoPessoaTramitacaoModel.from.
 */
package br.com.seltebex.tramitacaoprocesso.model.local.tramitacao;

import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.TpPessoaTramitacao;
import br.com.seltebex.tramitacaoprocesso.model.integracao.RegistroRecepcaoModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.utils.dao.interfaces.EntidadeComLogEExclusaoLogica;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.sql.Timestamp;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;

/**
 * Equality uses only the generated id, so links created but not yet persisted all compare equal
 * while their ids are null.
 */
@Entity
@Table(name = "LOCALTRAMITACAOPESSOA")
@EqualsAndHashCode(of = {"idLocalTramitacaoPessoa"})
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
public class LocalTramitacaoPessoaModel implements EntidadeComLogEExclusaoLogica {
    
    @Id
    @Column(name = "IDLOCALTRAMITACAOPESSOA")
    @GenericGenerator(name = "LocalTramitacaoPessoaUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
    @GeneratedValue(generator = "LocalTramitacaoPessoaUUIDGenerator")
    @Type(type = "uuid-char")
    private UUID idLocalTramitacaoPessoa;

    @ManyToOne
    @JoinColumn(name = "IDLOCALTRAMITACAO")
    private LocalTramitacaoModel localTramitacao;

    @ManyToOne
    @JoinColumn(name = "IDPESSOA")
    private PessoaModel pessoa;

    // Only the type's id is written to IDTIPOPESSOATRAMITACAO; its descricao does not travel with
    // the link.
    @ManyToOne
    @JoinColumn(name = "IDTIPOPESSOATRAMITACAO")
    private TipoPessoaTramitacaoModel tipo;

    @NotNull
    @Type(type = "uuid-char")
    private UUID idUsuarioCriador;

    @NotNull
    private Timestamp dataCriacao;

    @Type(type = "uuid-char")
    private UUID idUsuarioAtualizador ;
    private Timestamp dataAtualizacao ;
    
    @Type(type = "uuid-char")
    private UUID idUsuarioExcluidor ;
    private Timestamp dataExclusao ;

    @ManyToOne
    @JoinColumn(name = "IDREGISTRORECEPCAO")
    private RegistroRecepcaoModel registroRecepcao;

    // Fixed text avoids recursing into localTramitacao, whose pessoas list contains this object.
    @Override
    public String toString() {
        return "LocalTramitacaoPessoaModel{}";
    }
    
    // Sets only person, location and the SUPLENTE type. The id, audit fields and registroRecepcao
    // stay null, and idUsuarioCriador and dataCriacao are @NotNull, so the caller must set them
    // before validation.
    public LocalTramitacaoPessoaModel(PessoaModel pessoa, LocalTramitacaoModel local){
        this.pessoa = pessoa;
        this.localTramitacao = local;
        this.tipo = TipoPessoaTramitacaoModel.from(TpPessoaTramitacao.SUPLENTE);
    }
}
