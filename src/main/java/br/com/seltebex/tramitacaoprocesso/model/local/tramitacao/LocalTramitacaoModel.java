/*
 * Maps a tramitação location in the LOCALTRAMITACAO table as a JPA entity. It holds the client
 * scope, a numeric code, an active flag, address and contact data, and audit columns for creation,
 * update and logical deletion. Its people come from LocalTramitacaoPessoaModel rows joined on
 * IDLOCALTRAMITACAO. Its groups come from the inverse side of a many-to-many owned by
 * GrupoLocalTramitacaoModel, and both collections load eagerly. clonar builds a shallow copy that
 * keeps the same id, so the copy compares equal to the original.
 */
package br.com.seltebex.tramitacaoprocesso.model.local.tramitacao;

import br.com.seltebex.tramitacaoprocesso.model.comum.EstadoBrasil;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.cidadeibge.CidadeIbgeModel;
import br.com.seltebex.tramitacaoprocesso.model.integracao.RegistroRecepcaoModel;
import br.com.seltebex.tramitacaoprocesso.model.local.LocalRefScpModel;
import br.com.seltebex.tramitacaoprocesso.model.local.grupo.GrupoLocalTramitacaoModel;
import br.com.seltebex.utils.dao.interfaces.EntidadeComLogEExclusaoLogica;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.sql.Timestamp;
import java.util.List;
import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.hibernate.validator.constraints.Length;

/**
 * Equality and hash use only idLocalTramitacao, so two unsaved instances with null ids compare
 * equal, and a saved instance's hash changes once Hibernate assigns its id.
 */
@Entity
@Table(name = "LOCALTRAMITACAO")
@EqualsAndHashCode(of = {"idLocalTramitacao"})
@Getter
@Setter
public class LocalTramitacaoModel implements EntidadeComLogEExclusaoLogica {

    // Hibernate's UUIDGenerator fills the id on persist, and uuid-char stores it as text rather
    // than binary, so the column must hold the 36-character form.
    @Id
    @Column(name = "IDLOCALTRAMITACAO")
    @GenericGenerator(name = "TramitacaoUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
    @GeneratedValue(generator = "TramitacaoUUIDGenerator")
    @Type(type = "uuid-char")
    private UUID idLocalTramitacao;

    @NotNull
    @Type(type = "uuid-char")
    private UUID idCliente;

    @NotNull
    private Integer codigo;

    // The SimNao constant name is stored as a string, so renaming a constant would leave existing
    // rows unreadable.
    @NotNull
    @Enumerated(EnumType.STRING)
    @Column(name = "ATIVO")
    private SimNao ativo;

    @NotNull(message = "Nome é obrigatório.")
    @Length(max = 255)
    private String nome;

    // With a limit of 8, a formatted CEP such as 12345-678 (9 characters) fails validation, so
    // only the bare digits fit.
    @Length(max = 8)
    private String cep;

    @Length(max = 255)
    private String rua;

    @Length(max = 10)
    private String numero;

    @Length(max = 50)
    private String complemento;

    @Length(max = 50)
    private String bairro;

    // Estado and cidade are mapped independently, so nothing here checks that the city belongs to
    // the chosen state.
    @Enumerated(EnumType.STRING)
    @Column(name = "ESTADO")
    private EstadoBrasil estado;

    @ManyToOne
    @JoinColumn(name = "CIDADE")
    private CidadeIbgeModel cidade;

    @Length(max = 10)
    private String telefone;

    @Length(max = 11)
    private String celular;

    @Length(max = 100)
    private String email;

    @ManyToOne
    @JoinColumn(name = "IDLOCALREFSCP")
    private LocalRefScpModel local;

    @NotNull
    @Type(type = "uuid-char")
    private UUID idUsuarioCriador;

    @NotNull
    private Timestamp dataCriacao;

    // The updater and deleter columns are nullable, unlike the creator pair, so a row that was
    // never updated or deleted leaves them null.
    @Type(type = "uuid-char")
    private UUID idUsuarioAtualizador ;
    private Timestamp dataAtualizacao ;
    
    @Type(type = "uuid-char")
    private UUID idUsuarioExcluidor ;
    private Timestamp dataExclusao ;

    @ManyToOne
    @JoinColumn(name = "IDREGISTRORECEPCAO")
    private RegistroRecepcaoModel registroRecepcao;
    
    // The join column here is the same IDLOCALTRAMITACAO that
    // LocalTramitacaoPessoaModel.localTramitacao maps, so both sides write it. With orphanRemoval
    // false, dropping an element from the list does not delete its row. SUBSELECT loads the lists
    // of all locations from one query in a single extra select.
    @Fetch(FetchMode.SUBSELECT)
    @OneToMany(orphanRemoval = false, fetch = FetchType.EAGER)
    @JoinColumn(name = "IDLOCALTRAMITACAO")
    private List<LocalTramitacaoPessoaModel> pessoas;

    // mappedBy makes this the inverse side, so adding or removing groups here is not persisted;
    // the change must go through GrupoLocalTramitacaoModel.locaisTramitacao.
    @Fetch(FetchMode.SUBSELECT)
    @ManyToMany(mappedBy = "locaisTramitacao", fetch = FetchType.EAGER)
    private List< GrupoLocalTramitacaoModel> gruposLocalTramitacao;


    // Copies field by field and shares associated entities by reference. ativo,
    // idUsuarioExcluidor, dataExclusao, pessoas and gruposLocalTramitacao are not copied and stay
    // null in the new object.
    public LocalTramitacaoModel clonar() {

        LocalTramitacaoModel localTramitacaoNova = new LocalTramitacaoModel();
        localTramitacaoNova.setIdLocalTramitacao(this.idLocalTramitacao);
        localTramitacaoNova.setIdCliente(this.idCliente);
        localTramitacaoNova.setCodigo(this.codigo);
        localTramitacaoNova.setNome(this.nome);
        localTramitacaoNova.setCep(this.cep);
        localTramitacaoNova.setNumero(this.numero);
        localTramitacaoNova.setRua(this.rua);
        localTramitacaoNova.setComplemento(this.complemento);
        localTramitacaoNova.setBairro(this.bairro);
        localTramitacaoNova.setEstado(this.estado);
        localTramitacaoNova.setCidade(this.cidade);
        localTramitacaoNova.setTelefone(this.telefone);
        localTramitacaoNova.setCelular(this.celular);
        localTramitacaoNova.setEmail(this.email);
        localTramitacaoNova.setLocal(this.local);
        localTramitacaoNova.setIdUsuarioCriador(this.idUsuarioCriador);
        localTramitacaoNova.setDataCriacao(this.dataCriacao);
        localTramitacaoNova.setIdUsuarioAtualizador(this.idUsuarioAtualizador);
        localTramitacaoNova.setDataAtualizacao(this.dataAtualizacao);
        localTramitacaoNova.setRegistroRecepcao(this.registroRecepcao);

        return localTramitacaoNova;
    }

    // Prints no fields, so logging never walks pessoas or gruposLocalTramitacao, whose elements
    // point back to this location.
    @Override
    public String toString() {
        return "LocalTramitacaoModel{}";
    }

}
